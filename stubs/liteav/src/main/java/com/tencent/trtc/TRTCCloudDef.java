// Stand-in for the media SDK's definitions: the constants and parameter classes the engine fills.
package com.tencent.trtc;

public class TRTCCloudDef {
    public static final int TRTC_VIDEO_STREAM_TYPE_SUB = 2;

    public static class TRTCParams {
        public int    sdkAppId;
        public String userId;
        public String userSig;
        public String strRoomId;
        public int    role;
        public int    roomId;
        public String streamId;
        public String userDefineRecordId;
        public String privateMapKey;
        public String businessInfo;
    }

    public static class TRTCVideoEncParam {
        public int     videoResolution;
        public int     videoFps;
        public int     videoBitrate;
        public int     videoResolutionMode;
        public int     minVideoBitrate;
        public boolean enableAdjustRes;
    }

    public static class TRTCRenderParams {
        public int rotation;
        public int fillMode;
        public int mirrorType;
    }

    /**
     * This stub's class has no fields, while the SDK's class carries the screen-share options,
     * such as a floating view.
     */
    public static class TRTCScreenShareParams {
    }

    public static class TRTCQuality {
        public String userId;
        public int    quality;
    }

    public static class TRTCVolumeInfo {
        public String  userId;
        public int     volume;
        public int     vad;
        public float[] spectrumData;
    }
}
