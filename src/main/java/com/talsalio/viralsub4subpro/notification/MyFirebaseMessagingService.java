/*
 * Turns each incoming push that carries a notification block into a system notification. It picks
 * a group-chat or private-chat form based on the sender topic and saved preferences. Group
 * messages open GroupChatActivity and private ones open HomeActivity. Both go through
 * NotificationHelper, which posts a message notification plus a summary for each kind. Data-only
 * messages, whose getNotification() is null, show nothing.
 */
package com.talsalio.viralsub4subpro.notification;

import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import com.talsalio.viralsub4subpro.utils.AppUtils;
import com.talsalio.viralsub4subpro.ui.GroupChatActivity;
import com.talsalio.viralsub4subpro.ui.HomeActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService
{
    private final String tag = "FirebaseNotification";
    private NotificationHelper notificationHelper;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        super.onMessageReceived(remoteMessage);
        Log.d(tag, "firebase notification service");
        // A new helper is built from the service context for every message; from() turns that
        // context into an application or device-protected context.
        notificationHelper = NotificationHelper.from(this);

        if (remoteMessage.getNotification() != null)
        {
            Log.d(tag, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            String title = remoteMessage.getNotification().getTitle();
            String messageBody = remoteMessage.getNotification().getBody();
            NotificationPayload notificationPayload;
            PendingIntent pendingIntent;

            //group message
            if (remoteMessage.getFrom() != null
                    && remoteMessage.getFrom().equals("/topics/group")
                    && !AppUtils.getPrefs(getBaseContext()).getBoolean("groupchatscreen", false))
            {
                // Reached only for messages from the "/topics/group" topic while the
                // "groupchatscreen" preference is false or unset. The payload uses channel "group"
                // and the fixed summary id 0.
                notificationPayload = new NotificationPayload("Group Chat - " + title, messageBody, remoteMessage.getSentTime(), "group", 0);
                pendingIntent = PendingIntent.getActivity(getBaseContext(), 0, new Intent(getBaseContext(), GroupChatActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
                notificationHelper.showNotification(notificationPayload, pendingIntent);
            }
            //personal or private Message
            else if (remoteMessage.getFrom() != null
                    && !remoteMessage.getFrom().equals("/topics/group")
                    && AppUtils.getPrefs(getBaseContext()).getBoolean("private", false)
                    && title != null
                    && !title.equals(AppUtils.getPrefs(getBaseContext()).getString("user_name", "")))
            {
                // Reached for messages from any other sender when the "private" preference is true
                // and the title is non-null and differs from the saved "user_name". A title equal
                // to the user's own name is therefore skipped. The payload uses channel "private"
                // and summary id 1.
                notificationPayload = new NotificationPayload("Private Chat - " + title, messageBody, remoteMessage.getSentTime(), "private", 1);
                pendingIntent = PendingIntent.getActivity(getBaseContext(), 0, new Intent(getBaseContext(), HomeActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
                notificationHelper.showNotification(notificationPayload, pendingIntent);
            }
            else
            {
                // Also reached for a group message while "groupchatscreen" is true, or whenever
                // getFrom() is null.
                Log.d(tag, "no choice left");
            }
        }

    }
}
