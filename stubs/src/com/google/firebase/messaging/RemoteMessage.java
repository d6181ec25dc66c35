package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Cloud Messaging's message, which is not served. It is read from a
 * Bundle: "from" is the sender, "notification.title" and "notification.body" make the
 * notification part (none without a title), every other string is the data part.
 */
public class RemoteMessage {

    public static final String FROM = "from", TITOLO = "notification.title", TESTO = "notification.body";

    private final String from;
    private final Notification notification;
    private final Map<String, String> data = new HashMap<>();

    public RemoteMessage(Bundle bundle) {
        from = bundle.getString(FROM);
        // A body without a title gives no notification here, unlike Firebase.
        notification = bundle.getString(TITOLO) != null ? new Notification(bundle.getString(TITOLO), bundle.getString(TESTO)) : null;
        for (String chiave : bundle.keySet()) {
            if (!chiave.equals(FROM) && !chiave.equals(TITOLO) && !chiave.equals(TESTO) && bundle.get(chiave) instanceof String) {
                data.put(chiave, bundle.getString(chiave));
            }
        }
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {

        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
