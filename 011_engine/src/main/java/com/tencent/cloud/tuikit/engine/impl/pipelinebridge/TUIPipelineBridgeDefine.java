/*
 * Shared definitions for the pipeline bridge: a three-argument result callback for API calls, and
 * the pipeline kinds, each carrying the integer passed to native code.
 */
package com.tencent.cloud.tuikit.engine.impl.pipelinebridge;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;

public class TUIPipelineBridgeDefine {
    public interface APICallRespondCallback {
        void onCallback(TUICommonDefine.Error error, String message, String jsonData);
    }

    public enum PipelineType {
        /**
         * getValue returns these numbers, so Room is sent as 0 and Call as 1.
         */
        Room(0),
        Call(1);

        int mValue;

        PipelineType(int v) {
            this.mValue = v;
        }

        public int getValue() {
            return mValue;
        }
    }
}
