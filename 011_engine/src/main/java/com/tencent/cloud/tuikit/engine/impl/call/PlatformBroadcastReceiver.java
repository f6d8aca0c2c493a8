/*
 * Listens for the application-wake-by-push local broadcast and reports the call id it carries. The
 * constructor registers an anonymous receiver with the local broadcast manager on the application
 * context, filtered to one action. On delivery, the handler extracts the call id from the intent's
 * "ext" JSON and, when one is present, sends a reportEventToChatKibana request through the call
 * engine's experimental API.
 */
package com.tencent.cloud.tuikit.engine.impl.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.cloud.tuikit.engine.call.TUICallEngine;
import com.tencent.cloud.tuikit.engine.common.ContextProvider;

import java.util.Objects;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformBroadcastReceiver {
    /**
     * Used as the logger name for both logged failure paths.
     */
    final String TAG = "PlatformBroadcastReceiver";
    final int PUSH_RECEIVED_ID = 171012;
    private final String APP_WAKEUP_BY_PUSH_EVENT = "com.tencent.TIMPush.BROADCAST_IM_LOGIN_AFTER_APP_WAKEUP";
    public PlatformBroadcastReceiver() {
        // The receiver is held only in this local variable; after the constructor returns, only
        // the local broadcast manager holds it.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onReceiveHandler(intent);
            }
        };
        IntentFilter filter = new IntentFilter();

        filter.addAction(APP_WAKEUP_BY_PUSH_EVENT);
        LocalBroadcastManager.getInstance(ContextProvider.getApplicationContext()).registerReceiver(receiver, filter);
    }

    private void reportEvent(String callId) throws JSONException {
        // The request sent is
        // {"api":"reportEventToChatKibana","params":{"eventId":PUSH_RECEIVED_ID,"callId":callId}}
        // as one JSON string.
        JSONObject report = new JSONObject();
        report.put("eventId", PUSH_RECEIVED_ID);
        report.put("callId", callId);

        JSONObject param = new JSONObject();
        param.put("api", "reportEventToChatKibana");
        param.put("params", report);
        TUICallEngine.createInstance(ContextProvider.getApplicationContext()).callExperimentalAPI(param.toString());
    }

    private void onReceiveHandler(Intent intent) {
        // This second action check keeps the handler tied to the single action, even though the
        // filter already limits deliveries to it.
        if (!Objects.equals(intent.getAction(), APP_WAKEUP_BY_PUSH_EVENT)) {
            return;
        }
        try {
            String callId = parseCallIdFromIntent(intent);
            // A null or empty call id sends no report at all.
            if (callId != null && !callId.isEmpty()) {
                reportEvent(callId);
            }
        } catch (Exception e) {
            Logger.getLogger(TAG).info("Error handling VoIP push: " + e.getMessage());
        }
    }

    // The intent's "ext" extra holds JSON; the call id is read from its "call_id" field
    private String parseCallIdFromIntent(Intent intent) {
        try {
            String extValue = intent.getStringExtra("ext");
            if (extValue == null || extValue.isEmpty()) {
                return null;
            }

            // parse JSON
            JSONObject extJson = new JSONObject(extValue);
            // For example, ext {"call_id":"abc"} returns "abc"; without the key, the result is
            // null.
            if (extJson.has("call_id")) {
                return extJson.getString("call_id");
            }
        } catch (JSONException e) {
            // Invalid JSON, or a call_id value that getString cannot read as a string, is logged
            // and ends in null instead of throwing.
            Logger.getLogger(TAG).info("Failed to parse call_id from intent: " + e.getMessage());
        }
        return null;
    }
}
