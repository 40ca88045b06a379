// Stand-in for Firebase Cloud Messaging: a push message as FCM delivers it.
package com.google.firebase.messaging;

public class RemoteMessage {
    private final String from;
    private final long sentTime;
    private final Notification notification;

    /** A message with neither title nor body has no notification part. */
    public RemoteMessage(String from, long sentTime, String title, String body) {
        // Unlike FCM, which builds messages from a Bundle or RemoteMessage.Builder, this stub
        // takes plain sender, time, title and body values.
        this.from = from;
        this.sentTime = sentTime;
        this.notification = title == null && body == null ? null : new Notification(title, body);
    }

    public String getFrom() {
        return from;
    }

    public long getSentTime() {
        return sentTime;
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
