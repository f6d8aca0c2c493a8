/*
 * Receives pipeline events; the method does nothing unless a subclass overrides it.
 */
package com.tencent.cloud.tuikit.engine.impl.pipelinebridge;

public class TUIPipelineBridgeObserver {
    public void onReceiveEventFromPipeline(String eventName, String jsonData) {
    }
}
