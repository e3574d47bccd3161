// Stand-in for com.google.firebase.messaging.RemoteMessage (firebase-messaging, not served):
// only the members the app calls, a push message built from the Bundle it arrived in.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    /** The message's data payload: its string entries, less the transport's reserved keys. */
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<String, String>();
        if (bundle == null) {
            return data;
        }
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                    && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }
}
