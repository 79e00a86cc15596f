package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Cloud Messaging's RemoteMessage (com.google.firebase:firebase-messaging):
 * a push message with its data payload and, when it has a title or body, its notification block.
 */
public class RemoteMessage {

    private final Map<String, String> data;
    private final Notification notification;

    /** data may be null (no payload); title and body both null means no notification block. */
    public RemoteMessage(Map<String, String> data, String title, String body) {
        this.data = data == null ? new HashMap<String, String>() : data;
        this.notification = title == null && body == null ? null : new Notification(title, body);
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

        private Notification(String title, String body) {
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
