/*
 * Builds, starts, stops and releases an Android MediaRecorder for one camera, and chooses the
 * CamcorderProfile it records with. Callers run prepareMediaRecorder, then startRecord, then
 * stopRecord, and finally releaseMediaRecorder; the isPrepared and isRecording flags make
 * out-of-order calls return quietly. The setup listener binds the camera to each new recorder and
 * is told when it is released. The state listener receives the recorder's info and error events
 * and every log line. getOptimalProfile merges all profiles the camera supports in
 * ProfileCollections and keeps the smallest audio and video values.
 */
package com.tencent.cloud.cameralib.impl;

import android.media.CamcorderProfile;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * MediaRecorder 辅助类，封装 {@link CamcorderProfile} 选择流程
 */
class RecorderHelper {

    /**
     * Binds the camera to each new recorder in prepareMediaRecorder and is notified after
     * releaseMediaRecorder frees it.
     */
    private CamcorderImpl.OnMediaRecorderSetupListener mSetupListener;
    /**
     * Registered as both the info and error listener of each recorder, and the sink for log();
     * when null, log() drops its messages.
     */
    private OnMediaRecorderStateListener mStateListener;

    /**
     * Null until the first prepareMediaRecorder call and again after releaseMediaRecorder;
     * stopRecord resets it but keeps the instance.
     */
    private MediaRecorder mMediaRecorder;
    private boolean isPrepared = false; // MediaRecorder 是否 prepare (配置后 start 前)
    /**
     * True only between a successful start() and the next stopRecord or releaseMediaRecorder.
     */
    private boolean isRecording = false;

    /**
     * Both listeners are kept as given; the setup listener is used without a null check in
     * prepareMediaRecorder and releaseMediaRecorder.
     */
    RecorderHelper(CamcorderImpl.OnMediaRecorderSetupListener setupListener, OnMediaRecorderStateListener stateListener) {
        this.mSetupListener = setupListener;
        this.mStateListener = stateListener;
    }

    /**
     * Checking the recorder as well as the flag makes this false after releaseMediaRecorder sets
     * the field to null.
     */
    private boolean isPrepared() {
        return mMediaRecorder != null && this.isPrepared;
    }

    /**
     * 配置并 prepare mMediaRecorder
     *
     * @param outFile     输出路径
     * @param videoWidth  视频宽
     * @param videoHeight 视频高
     * @param cameraId    相机ID
     * @throws IllegalStateException          setProfile 时可能抛出
     * @throws IOException                    prepare 时可能抛出
     * @throws CamcorderProfileNotFoundException 找不到合适的 {@link CamcorderProfile} 时抛出
     */
    void prepareMediaRecorder(File outFile,
                              int videoWidth, int videoHeight,
                              int cameraId) throws IllegalStateException, IOException, CamcorderProfileNotFoundException {
        // A second call before startRecord keeps the prepared recorder and ignores the new file,
        // size and camera arguments.
        if (isPrepared()) {
            return;
        }

        mMediaRecorder = new MediaRecorder();
        mMediaRecorder.setOnInfoListener(mStateListener);
        mMediaRecorder.setOnErrorListener(mStateListener);

        // The camera must be bound before setVideoSource(CAMERA), so this callback runs before the
        // sources are set.
        mSetupListener.onMediaRecorderBindCamera(mMediaRecorder);

        // MediaRecorder requires both sources before setProfile, because setProfile also sets the
        // output format and encoders.
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        // setOutputFile is only valid after the output format, which setProfile supplies, so these
        // two calls must stay in this order.
        mMediaRecorder.setProfile(getOptimalProfile(videoWidth, videoHeight, cameraId));
        mMediaRecorder.setOutputFile(outFile.getAbsolutePath());

        // Asks players to rotate the video by 270 degrees; it must be set before prepare().
        mMediaRecorder.setOrientationHint(270); // 竖屏摄制
        mMediaRecorder.prepare();
        // Set only after prepare() returns, so if any step above throws, the flag stays false
        // while the field still holds the unprepared recorder.
        isPrepared = true;
    }

    /**
     * 开始录制
     *
     * @throws IllegalStateException 状态机非法时抛出
     */
    void startRecord() throws IllegalStateException {
        // Returns without effect if prepareMediaRecorder has not succeeded or a recording is
        // already running.
        if (!isPrepared() || isRecording) {
            return;
        }

        // The flag is cleared before start(), so if start() throws the helper is neither prepared
        // nor recording.
        isPrepared = false;
        mMediaRecorder.start();
        isRecording = true;
    }

    /**
     * 结束录制
     *
     * @throws IllegalStateException 状态机非法时抛出
     */
    void stopRecord() throws IllegalStateException {
        // Returns if the recorder was prepared but never started, or if nothing is recording.
        if (isPrepared() || !isRecording) {
            return;
        }

        // The flags are cleared before stop(), so they stay cleared even if stop() throws.
        isPrepared = false;
        isRecording = false;

        mMediaRecorder.stop();
        // After reset() the recorder is back in its initial state; isPrepared() is false, so the
        // next prepareMediaRecorder configures it from scratch.
        mMediaRecorder.reset();
    }

    /**
     * 释放相关资源
     */
    void releaseMediaRecorder() {
        // Safe to call more than once; after the first call the field is null and the callback is
        // not repeated.
        if (mMediaRecorder != null) {
            isPrepared = false;
            isRecording = false;

            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;

            // Runs only after the recorder is released.
            mSetupListener.onMediaRecorderRelease();
        }
    }

    /**
     * 选择 CamcorderProfile
     * 按 480P、720P、HIGH 的顺序选择第一个支持的 VideoQuality
     * 音视频码率等参数取所有支持的 profile 中的最小值
     *
     * @param videoWidth  视频宽
     * @param videoHeight 视频高
     * @param cameraId    相机ID
     * @return 选中的{@link CamcorderProfile}
     * @throws CamcorderProfileNotFoundException 未找到合适的 CamcorderProfile 抛出
     */
    private CamcorderProfile getOptimalProfile(int videoWidth, int videoHeight, int cameraId) throws CamcorderProfileNotFoundException {
        // Earlier entries are preferred, so 480P is used whenever the camera supports it and HIGH
        // is tried only when 480P and 720P both are missing.
        int[] qualitys = {
                CamcorderProfile.QUALITY_480P,
                CamcorderProfile.QUALITY_720P,
                CamcorderProfile.QUALITY_HIGH,
        };

        CamcorderProfile optimalProfile = null;
        for (int i = 0; i < qualitys.length; i++) {
            if (CamcorderProfile.hasProfile(cameraId, qualitys[i])) {
                optimalProfile = CamcorderProfile.get(cameraId, qualitys[i]);
                break;
            }
        }

        // All supported profiles are collected and logged even when no candidate quality is found.
        ProfileCollections profileCollections = new ProfileCollections(cameraId);
        String[] profilesInfo = profileCollections.printEachProfile();
        log(profilesInfo[0]);
        log(profilesInfo[1]);
        log(profileCollections.printProfileCollections());

        // Every candidate quality is also listed in ProfileCollections, so a non-null profile
        // means each set holds at least one value and first() cannot throw.
        if (optimalProfile != null) {
            log("Chosen CamcorderProfile:\n"
                    + ProfileCollections.printProfile(optimalProfile));

            // 修改 profile, 并应用
            optimalProfile.audioBitRate = profileCollections.audioBitRateSet.first();
            optimalProfile.audioSampleRate = profileCollections.audioSampleRateSet.first();
            optimalProfile.audioChannels = profileCollections.audioChannelsSet.first();

            optimalProfile.videoBitRate = profileCollections.videoBitRateSet.first();
            optimalProfile.videoFrameRate = profileCollections.videoFrameRateSet.first();
            // The requested size replaces the profile's size without checking it against the
            // supported widths and heights.
            optimalProfile.videoFrameWidth = videoWidth;
            optimalProfile.videoFrameHeight = videoHeight;

            log("Modify CamcorderProfile:\n"
                    + ProfileCollections.printProfile(optimalProfile));
            return optimalProfile;
        }

        throw new CamcorderProfileNotFoundException("");
    }

    static class CamcorderProfileNotFoundException extends Exception {

        CamcorderProfileNotFoundException(String message) {
            super(message);
        }
    }

    /**
     * Splits long messages into pieces of at most 4000 characters by recursion; for example, 9000
     * characters are sent as 4000, 4000 and 1000.
     */
    private void log(String msg) {
        if (mStateListener != null) {
            if (msg.length() > 4000) {
                mStateListener.onLog(msg.substring(0, 4000));
                log(msg.substring(4000));
            } else {
                mStateListener.onLog(msg);
            }
        }
    }

    /**
     * {@link MediaRecorder} 状态变化回调
     */
    interface OnMediaRecorderStateListener extends MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener {

        /**
         * 输出日志信息
         *
         * @param msg 日志信息
         */
        void onLog(String msg);
    }

    /**
     * Gathers every profile the camera supports and records each parameter's distinct values in
     * sorted TreeSets, so first() is the minimum and printing lists values in ascending order.
     */
    private static class ProfileCollections {
        private TreeSet<Integer> durationSet = new TreeSet<>();
        private TreeSet<Integer> qualitySet = new TreeSet<>();
        private TreeSet<Integer> fileFormatSet = new TreeSet<>();
        private TreeSet<Integer> videoCodecSet = new TreeSet<>();
        private TreeSet<Integer> videoBitRateSet = new TreeSet<>();
        private TreeSet<Integer> videoFrameRateSet = new TreeSet<>();
        private TreeSet<Integer> videoWidthSet = new TreeSet<>();
        private TreeSet<Integer> videoHeightSet = new TreeSet<>();
        private TreeSet<Integer> audioCodecSet = new TreeSet<>();
        private TreeSet<Integer> audioBitRateSet = new TreeSet<>();
        private TreeSet<Integer> audioSampleRateSet = new TreeSet<>();
        private TreeSet<Integer> audioChannelsSet = new TreeSet<>();

        /**
         * Supported profiles in the order of allQualitys; printEachProfile reads from it.
         */
        private List<CamcorderProfile> mProfileList;

        ProfileCollections(int cameraId) {

            // Covers the normal, time-lapse and high-speed qualities, 22 in all; qualities the
            // camera lacks are skipped by the hasProfile check.
            int[] allQualitys = {
                    CamcorderProfile.QUALITY_LOW,
                    CamcorderProfile.QUALITY_HIGH,
                    CamcorderProfile.QUALITY_QCIF,
                    CamcorderProfile.QUALITY_CIF,
                    CamcorderProfile.QUALITY_480P,
                    CamcorderProfile.QUALITY_720P,
                    CamcorderProfile.QUALITY_1080P,
                    CamcorderProfile.QUALITY_2160P,
                    CamcorderProfile.QUALITY_TIME_LAPSE_LOW,
                    CamcorderProfile.QUALITY_TIME_LAPSE_HIGH,
                    CamcorderProfile.QUALITY_TIME_LAPSE_QCIF,
                    CamcorderProfile.QUALITY_TIME_LAPSE_CIF,
                    CamcorderProfile.QUALITY_TIME_LAPSE_480P,
                    CamcorderProfile.QUALITY_TIME_LAPSE_720P,
                    CamcorderProfile.QUALITY_TIME_LAPSE_1080P,
                    CamcorderProfile.QUALITY_TIME_LAPSE_2160P,
                    CamcorderProfile.QUALITY_HIGH_SPEED_LOW,
                    CamcorderProfile.QUALITY_HIGH_SPEED_HIGH,
                    CamcorderProfile.QUALITY_HIGH_SPEED_480P,
                    CamcorderProfile.QUALITY_HIGH_SPEED_720P,
                    CamcorderProfile.QUALITY_HIGH_SPEED_1080P,
                    CamcorderProfile.QUALITY_HIGH_SPEED_2160P,
            };

            mProfileList = new ArrayList<>();
            for (int quality : allQualitys) {
                if (CamcorderProfile.hasProfile(cameraId, quality)) {
                    CamcorderProfile profile = CamcorderProfile.get(cameraId, quality);
                    mProfileList.add(profile);
                    add(profile);
                }
            }
        }

        /**
         * Duplicate values collapse because these are sets, so each set may hold fewer entries
         * than there are profiles.
         */
        private void add(CamcorderProfile profile) {
            durationSet.add(profile.duration);
            qualitySet.add(profile.quality);
            fileFormatSet.add(profile.fileFormat);
            videoCodecSet.add(profile.videoCodec);
            videoBitRateSet.add(profile.videoBitRate);
            videoFrameRateSet.add(profile.videoFrameRate);
            videoWidthSet.add(profile.videoFrameWidth);
            videoHeightSet.add(profile.videoFrameHeight);
            audioCodecSet.add(profile.audioCodec);
            audioBitRateSet.add(profile.audioBitRate);
            audioSampleRateSet.add(profile.audioSampleRate);
            audioChannelsSet.add(profile.audioChannels);
        }

        String printProfileCollections() {
            StringBuilder builder = new StringBuilder();
            builder.append("Merged CamcorderProfiles: {\n").
                    append("\tduration ").append(durationSet).append("\n").
                    append("\tquality ").append(qualitySet).append("\n").
                    append("\tfileFormat ").append(fileFormatSet).append("\n").
                    append("\tvideoCodec ").append(videoCodecSet).append("\n").
                    append("\tvideoBitRate ").append(videoBitRateSet).append("\n").
                    append("\tvideoFrameRate ").append(videoFrameRateSet).append("\n").
                    append("\tvideoWidth ").append(videoWidthSet).append("\n").
                    append("\tvideoHeight ").append(videoHeightSet).append("\n").
                    append("\taudioCodec ").append(audioCodecSet).append("\n").
                    append("\taudioBitRate ").append(audioBitRateSet).append("\n").
                    append("\taudioSampleRat ").append(audioSampleRateSet).append("\n").
                    append("\taudioChannels ").append(audioChannelsSet).append("\n"
            ).append("}");

            return builder.toString();
        }

        /**
         * Returns two strings: the first size/2 profiles go in the first, which also carries the
         * header, and the rest go in the second. With five profiles, indexes 0 and 1 go in the
         * first and 2 to 4 in the second. With no profiles the first holds only the header and the
         * second is empty.
         */
        String[] printEachProfile() {

            String s[] = {"All Supported Profiles:\n", ""};
            int size = mProfileList.size();
            for (int i = 0; i < size; i++) {
                CamcorderProfile profile = mProfileList.get(i);
                String info = printProfile(profile);
                if (i < size / 2) {
                    s[0] += info;
                } else {
                    s[1] += info;
                }
            }

            return s;
        }

        static String printProfile(CamcorderProfile profile) {
            // Each check runs in turn, so if two constants share a value the later name wins; a
            // value that matches none stays as its number.
            String qualityItem = profile.quality + "";
            if (profile.quality == CamcorderProfile.QUALITY_LOW) qualityItem = "QUALITY_LOW";
            if (profile.quality == CamcorderProfile.QUALITY_HIGH) qualityItem = "QUALITY_HIGH";
            if (profile.quality == CamcorderProfile.QUALITY_QCIF) qualityItem = "QUALITY_QCIF";
            if (profile.quality == CamcorderProfile.QUALITY_CIF) qualityItem = "QUALITY_CIF";
            if (profile.quality == CamcorderProfile.QUALITY_480P) qualityItem = "QUALITY_480P";
            if (profile.quality == CamcorderProfile.QUALITY_720P) qualityItem = "QUALITY_720P";
            if (profile.quality == CamcorderProfile.QUALITY_1080P) qualityItem = "QUALITY_1080P";
            if (profile.quality == CamcorderProfile.QUALITY_2160P) qualityItem = "QUALITY_2160P";
            if (profile.quality == CamcorderProfile.QUALITY_TIME_LAPSE_LOW)
                qualityItem = "QUALITY_TIME_LAPSE_LOW";
            if (profile.quality == CamcorderProfile.QUALITY_TIME_LAPSE_HIGH)
                qualityItem = "QUALITY_TIME_LAPSE_HIGH";
            if (profile.quality == CamcorderProfile.QUALITY_TIME_LAPSE_QCIF)
                qualityItem = "QUALITY_TIME_LAPSE_QCIF";
            if (profile.quality == CamcorderProfile.QUALITY_TIME_LAPSE_CIF)
                qualityItem = "QUALITY_TIME_LAPSE_CIF";
            if (profile.quality == CamcorderProfile.QUALITY_TIME_LAPSE_480P)
                qualityItem = "QUALITY_TIME_LAPSE_480P";
            if (profile.quality == CamcorderProfile.QUALITY_TIME_LAPSE_720P)
                qualityItem = "QUALITY_TIME_LAPSE_720P";
            if (profile.quality == CamcorderProfile.QUALITY_TIME_LAPSE_1080P)
                qualityItem = "QUALITY_TIME_LAPSE_1080P";
            if (profile.quality == CamcorderProfile.QUALITY_TIME_LAPSE_2160P)
                qualityItem = "QUALITY_TIME_LAPSE_2160P";
            if (profile.quality == CamcorderProfile.QUALITY_HIGH_SPEED_LOW)
                qualityItem = "QUALITY_HIGH_SPEED_LOW";
            if (profile.quality == CamcorderProfile.QUALITY_HIGH_SPEED_HIGH)
                qualityItem = "QUALITY_HIGH_SPEED_HIGH";
            if (profile.quality == CamcorderProfile.QUALITY_HIGH_SPEED_480P)
                qualityItem = "QUALITY_HIGH_SPEED_480P";
            if (profile.quality == CamcorderProfile.QUALITY_HIGH_SPEED_720P)
                qualityItem = "QUALITY_HIGH_SPEED_720P";
            if (profile.quality == CamcorderProfile.QUALITY_HIGH_SPEED_1080P)
                qualityItem = "QUALITY_HIGH_SPEED_1080P";
            if (profile.quality == CamcorderProfile.QUALITY_HIGH_SPEED_2160P)
                qualityItem = "QUALITY_HIGH_SPEED_2160P";


            // File format, video codec and audio codec use the same rule: start with the number,
            // then replace it with the name of a matching constant.
            String fileFormatItem = profile.fileFormat + "";
            if (profile.fileFormat == MediaRecorder.OutputFormat.DEFAULT)
                fileFormatItem = "DEFAULT";
            if (profile.fileFormat == MediaRecorder.OutputFormat.MPEG_4) fileFormatItem = "MPEG_4";
            if (profile.fileFormat == MediaRecorder.OutputFormat.THREE_GPP)
                fileFormatItem = "THREE_GPP";

            if (profile.fileFormat == MediaRecorder.OutputFormat.RAW_AMR) fileFormatItem = "RAW_AMR";
            if (profile.fileFormat == MediaRecorder.OutputFormat.AMR_NB) fileFormatItem = "AMR_NB";
            if (profile.fileFormat == MediaRecorder.OutputFormat.AMR_WB) fileFormatItem = "AMR_WB";
            if (profile.fileFormat == MediaRecorder.OutputFormat.AAC_ADTS)
                fileFormatItem = "AAC_ADTS";
            if (profile.fileFormat == MediaRecorder.OutputFormat.MPEG_2_TS)
                fileFormatItem = "MPEG_2_TS";
            if (profile.fileFormat == MediaRecorder.OutputFormat.WEBM) fileFormatItem = "WEBM";

            String videoCodecItem = profile.videoCodec + "";
            if (profile.videoCodec == MediaRecorder.VideoEncoder.DEFAULT)
                videoCodecItem = "DEFAULT";
            if (profile.videoCodec == MediaRecorder.VideoEncoder.H263) videoCodecItem = "H263";
            if (profile.videoCodec == MediaRecorder.VideoEncoder.H264) videoCodecItem = "H264";
            if (profile.videoCodec == MediaRecorder.VideoEncoder.MPEG_4_SP)
                videoCodecItem = "MPEG_4_SP";
            if (profile.videoCodec == MediaRecorder.VideoEncoder.VP8) videoCodecItem = "VP8";
            if (profile.videoCodec == MediaRecorder.VideoEncoder.HEVC) videoCodecItem = "HEVC";

            String audioCodecItem = profile.audioCodec + "";
            if (profile.audioCodec == MediaRecorder.AudioEncoder.DEFAULT)
                audioCodecItem = "DEFAULT";
            if (profile.audioCodec == MediaRecorder.AudioEncoder.AMR_NB)
                audioCodecItem = "AMR_NB";
            if (profile.audioCodec == MediaRecorder.AudioEncoder.AMR_WB)
                audioCodecItem = "AMR_WB";
            if (profile.audioCodec == MediaRecorder.AudioEncoder.AAC) audioCodecItem = "AAC";
            if (profile.audioCodec == MediaRecorder.AudioEncoder.HE_AAC) audioCodecItem = "HE_AAC";
            if (profile.audioCodec == MediaRecorder.AudioEncoder.AAC_ELD)
                audioCodecItem = "AAC_ELD";
            if (profile.audioCodec == MediaRecorder.AudioEncoder.VORBIS) audioCodecItem = "VORBIS";

            // Builds a block with one field per line and a trailing newline, so profiles joined in
            // printEachProfile stay separated.
            StringBuilder builder = new StringBuilder();
            builder.append("CamcorderProfile: {\n").
                    append("\tduration         = ").append(profile.duration).append("seconds\n").
                    append("\tquality          = ").append(qualityItem).append("\n").
                    append("\tfileFormat       = ").append(fileFormatItem).append("\n").
                    append("\tvideoCodec       = ").append(videoCodecItem).append("\n").
                    append("\tvideoBitRate     = ").append(profile.videoBitRate).append("\n").
                    append("\tvideoFrameRate   = ").append(profile.videoFrameRate).append("\n").
                    append("\tvideoFrameWidth  = ").append(profile.videoFrameWidth).append("\n").
                    append("\tvideoFrameHeight = ").append(profile.videoFrameHeight).append("\n").
                    append("\taudioCodec       = ").append(audioCodecItem).append("\n").
                    append("\taudioBitRate     = ").append(profile.audioBitRate).append("\n").
                    append("\taudioSampleRate  = ").append(profile.audioSampleRate).append("\n").
                    append("\taudioChannels    = ").append(profile.audioChannels).append("\n").
                    append("}\n");

            return builder.toString();
        }
    }

}
