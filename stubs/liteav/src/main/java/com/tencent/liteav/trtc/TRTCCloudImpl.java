// Stand-in for the media SDK's factory of extra (non-shared) TRTCCloud instances.
package com.tencent.liteav.trtc;

import android.content.Context;

import com.tencent.trtc.TRTCCloud;

public class TRTCCloudImpl extends TRTCCloud {
    protected TRTCCloudImpl(Context context) {
        super(context);
    }

    public static TRTCCloud createInstance(Context context) {
        return new TRTCCloudImpl(context);
    }

    /**
     * Leaves the room the instance is in and drops its listener.
     */
    public static void destroyInstance(TRTCCloud trtcCloud) {
        if (trtcCloud != null) {
            trtcCloud.exitRoom();
            trtcCloud.setListener(null);
        }
    }
}
