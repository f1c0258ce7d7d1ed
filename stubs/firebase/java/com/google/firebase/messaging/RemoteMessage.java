package com.google.firebase.messaging;

import java.util.Map;

/**
 * Stand-in for Firebase's push message: no Firebase server; built by the host from a title and
 * body, or from a data payload alone, which has no notification part.
 */
public class RemoteMessage {
    private final Notification notification;

    public RemoteMessage(String title, String body) {
        notification = new Notification(title, body);
    }

    /** A message with a data payload alone; the app reads no data, so only its lack of a notification shows. */
    public RemoteMessage(Map<String, String> data) {
        notification = null;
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
