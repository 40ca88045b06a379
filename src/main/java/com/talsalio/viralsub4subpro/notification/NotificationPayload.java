/*
 * Holds one notification's title, body, time in epoch milliseconds, channel id and summary
 * notification id. All five are set once in the constructor and only read afterwards.
 */
package com.talsalio.viralsub4subpro.notification;

public class NotificationPayload
{
    private String title;
    private String body;
    private long timestamp;
    private String channelId;
    /**
     * NotificationHelper uses this as the id of the group summary, not of the message notification
     * itself. MyFirebaseMessagingService passes 0 for group and 1 for private.
     */
    private int notificationId;

    /**
     * channelId also becomes the notification group in NotificationHelper.showNotification.
     */
    public NotificationPayload(String title,String body, long timestamp,String channelId,int notificationId)
    {
        this.title = title;
        this.body = body;
        this.timestamp = timestamp;
        this.channelId = channelId;
        this.notificationId = notificationId;
    }

    public int getNotificationId(){return notificationId;}

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getChannelId() {
        return channelId;
    }
}
