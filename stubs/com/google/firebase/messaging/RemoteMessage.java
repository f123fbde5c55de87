/* Stand-in for Firebase Cloud Messaging's message, here so the code runs: read from the message bundle as delivered. */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    public String getMessageId() {
        return bundle.getString("google.message_id");
    }

    public String getSenderId() {
        return bundle.getString("google.c.sender.id");
    }

    public String getMessageType() {
        return bundle.getString("message_type");
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            // Unlike Firebase, which also leaves out collapse_key and skips non-string values,
            // this keeps collapse_key and stores null for a non-string value.
            if (!key.startsWith("google.") && !key.startsWith("gcm.") && !key.equals("from") && !key.equals("message_type")) {
                data.put(key, bundle.getString(key));
            }
        }
        return data;
    }

    public Notification getNotification() {
        return bundle.containsKey("gcm.n.body") ? new Notification(bundle.getString("gcm.n.body")) : null;
    }

    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
