// Stand-in for the media SDK's speech transcriber: keeps its listeners.
package com.tencent.liteav.transcriber;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps each non-null listener once, but nothing in this stub calls them, so unlike the media
 * SDK's transcriber no transcription events are ever raised.
 */
public class AITranscriberManager {
    private final List<AITranscriberListener> mListeners = new CopyOnWriteArrayList<>();

    public void addListener(AITranscriberListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(AITranscriberListener listener) {
        mListeners.remove(listener);
    }

    public interface AITranscriberListener {
        void onReceiveTranscriberMessage(String roomId, TranscriberMessage message);

        void onRealtimeTranscriberStarted(String roomId, String robotUserId);

        void onRealtimeTranscriberStopped(String roomId, String robotUserId, int error);

        void onRealtimeTranscriberError(String roomId, String robotUserId, int errCode, String errMsg);
    }

    public static class TranscriberMessage {
        public String segmentId;
        public String speakerUserId;
        public String sourceText;
        public long timestamp;
        public boolean isCompleted;
        public Map<String, String> translationTexts;
    }
}
