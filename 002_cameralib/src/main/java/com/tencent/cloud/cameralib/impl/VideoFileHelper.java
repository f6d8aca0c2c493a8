/*
 * Supplies one empty output file, video.mp4 in the app's internal files directory. The first
 * prepare() call creates or truncates the file; later calls return the same File without emptying
 * it.
 */
package com.tencent.cloud.cameralib.impl;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class VideoFileHelper {

    private File mFile;
    private Context mContext;

    VideoFileHelper(Context context) {
        this.mContext = context;
    }

    /**
     * 创建视频文件并返回
     *
     * @return {@link File}
     * @throws SecurityException 创建文件失败抛出
     * @throws IOException       写入文件失败抛出
     */
    File prepare() throws SecurityException, IOException {
        if (mFile != null) {
            return mFile;
        }

        File videoMp4 = new File(mContext.getFilesDir(), "video.mp4");
        // Mode "rw" creates the file if it is missing, and setLength(0) empties an existing one.
        RandomAccessFile randomFile = new RandomAccessFile(videoMp4, "rw");
        randomFile.setLength(0);
        randomFile.close();

        mFile = videoMp4;
        return mFile;
    }
}
