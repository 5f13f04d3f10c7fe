// Stand-in for Firebase Messaging (outside service): a message's data and notification.
package com.google.firebase.messaging;

import java.util.Map;

/** Stand-in for Firebase Cloud Messaging's RemoteMessage (outside service): a data map and an optional notification payload. */
public class RemoteMessage {
    private final Map<String, String> data;
    private final Notification notification;

    public RemoteMessage(Map<String, String> data, Notification notification) {
        this.data = data;
        this.notification = notification;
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

        public Notification(String title, String body) {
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
