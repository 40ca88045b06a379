/*
 * Posts chat notifications in pairs: a message notification under a fresh id and a group summary
 * under a fixed id for each channel, both grouped by the payload's channel id. Fresh ids come from
 * a counter stored in default shared preferences, so the numbering carries on after the process
 * restarts. The static lastNotificationId carries the current summary id from showNotification
 * into nextNotificationId, so the counter can step past it.
 */
package com.talsalio.viralsub4subpro.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;

import com.talsalio.viralsub4subpro.R;

public final class NotificationHelper {
    /**
     * This field is static, so every instance in the process shares it; showNotification must set
     * it before it calls nextNotificationId.
     */
    private static int lastNotificationId = 0;

    private static final String SHARED_PREF_NOTIFICATION_ID_KEY = "com.talsalio.viralsub4subpro.NOTIFICATION_ID";

    private final Context appContext;
    private final NotificationManagerCompat notificationManager;
    private final SharedPreferences preferences;

    public NotificationHelper(Context appContext, NotificationManagerCompat notificationManager, SharedPreferences preferences) {
        // The context is reduced to its application context once more, so a context passed
        // straight to the constructor is not itself held.
        this.appContext = appContext.getApplicationContext();
        this.notificationManager = notificationManager;
        this.preferences = preferences;
    }

    public static NotificationHelper from(Context context) {
        Context appContext = context.getApplicationContext();

        // Prefer the device protected storage context when one is returned
        Context deviceContext = ContextCompat.createDeviceProtectedStorageContext(appContext);
        // ContextCompat returns null below API 24, which leaves the plain application context in
        // use. Otherwise the preferences come from device-protected storage, which can be read
        // before the user unlocks the device.
        if (deviceContext != null) {
            appContext = deviceContext;
        }

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(appContext);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        return new NotificationHelper(appContext, notificationManager, preferences);
    }

    /**
     * Always returns a unique notification id, even between process death.
     *
     * @return the notification id
     */
    public int nextNotificationId()
    {
        // start at last id used plus one; on a fresh install, above both summary ids (0 and 1)
        int nextNotificationId = preferences.getInt(SHARED_PREF_NOTIFICATION_ID_KEY, Math.max(lastNotificationId, 1)) + 1;

        // skip the id used by the unread messages notification
        while (nextNotificationId == lastNotificationId)
        {
            nextNotificationId++;
        }

        // save the notification id we just used
        SharedPreferences.Editor editor = preferences.edit();
        // Example: with 7 stored, the method returns 8 and stores 8. apply() writes to disk
        // asynchronously but updates the in-memory value at once, so the next call in this process
        // reads 8.
        editor.putInt(SHARED_PREF_NOTIFICATION_ID_KEY, nextNotificationId);
        editor.apply();

        return nextNotificationId;
    }

    /**
     * showNotification passes the channel id as groupKey.
     */
    public Notification buildNotification(NotificationPayload payload, String groupKey, PendingIntent pendingIntent) {

        return new NotificationCompat.Builder(appContext,payload.getChannelId())
                .setContentTitle(payload.getTitle())
                .setContentText(payload.getBody())
                .setWhen(payload.getTimestamp())
                .setSmallIcon(android.R.drawable.ic_dialog_dialer)
                .setAutoCancel(true)
                .setShowWhen(true)
                .setGroup(groupKey)
                .setContentIntent(pendingIntent)
                .build();
    }

    public void showNotification(NotificationPayload payload, PendingIntent pendingIntent)
    {
        // Set first so that nextNotificationId can step past this summary id when it picks the
        // message id.
        lastNotificationId=payload.getNotificationId();
        Notification notification = buildNotification(payload, payload.getChannelId(), pendingIntent);
        // Each message gets a new id, so messages pile up instead of replacing one another.
        notificationManager.notify(nextNotificationId(), notification);

        Notification unreadNotification=buildUnreadNotification(payload,payload.getChannelId(),pendingIntent);
        // The summary reuses the fixed id 0 or 1, so each call replaces the earlier summary of
        // that kind instead of adding another.
        notificationManager.notify(lastNotificationId,unreadNotification);
    }

    /**
     * Uses the same builder settings as buildNotification but with fixed text and
     * setGroupSummary(true), which makes it the collapsed header for all notifications that share
     * groupKey.
     */
    public Notification buildUnreadNotification(NotificationPayload payload,String groupKey,PendingIntent pendingIntent)
    {
        return new NotificationCompat.Builder(appContext,payload.getChannelId())
                .setContentTitle(payload.getTitle())
                .setContentText("You have unread messages")
                .setWhen(payload.getTimestamp())
                .setSmallIcon(R.drawable.ic_message_black_24dp)
                .setAutoCancel(true)
                .setShowWhen(true)
                .setGroup(groupKey)
                .setGroupSummary(true)
                .setContentIntent(pendingIntent)
                .build();
    }
}
