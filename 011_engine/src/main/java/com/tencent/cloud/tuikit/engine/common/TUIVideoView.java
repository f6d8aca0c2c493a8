package com.tencent.cloud.tuikit.engine.common;

import android.content.Context;

import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * The view that local and remote video is rendered into; the engine hands it to the media SDK.
 */
public class TUIVideoView extends TXCloudVideoView {
    public TUIVideoView(Context context) {
        super(context);
    }
}
