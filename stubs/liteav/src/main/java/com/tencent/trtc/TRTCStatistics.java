// Stand-in for the media SDK's statistics snapshot handed to TRTCCloudListener.onStatistics.
package com.tencent.trtc;

import java.util.ArrayList;

public class TRTCStatistics {
    public int  appCpu;
    public int  systemCpu;
    public int  upLoss;
    public int  downLoss;
    public int  rtt;
    public int  gatewayRtt;
    public long sendBytes;
    public long receiveBytes;
    public ArrayList<TRTCLocalStatistics>  localArray  = new ArrayList<>();
    public ArrayList<TRTCRemoteStatistics> remoteArray = new ArrayList<>();

    public static class TRTCLocalStatistics {
        public int width;
        public int height;
        public int frameRate;
        public int videoBitrate;
        public int audioSampleRate;
        public int audioBitrate;
        public int streamType;
        public int audioCaptureState;
    }

    public static class TRTCRemoteStatistics {
        public String userId;
        public int    audioPacketLoss;
        public int    videoPacketLoss;
        public int    width;
        public int    height;
        public int    frameRate;
        public int    videoBitrate;
        public int    audioSampleRate;
        public int    audioBitrate;
        public int    jitterBufferDelay;
        public int    point2PointDelay;
        public int    audioTotalBlockTime;
        public int    audioBlockRate;
        public int    videoTotalBlockTime;
        public int    videoBlockRate;
        public int    finalLoss;
        public int    remoteNetworkUplinkLoss;
        public int    remoteNetworkRTT;
        public int    streamType;
    }
}
