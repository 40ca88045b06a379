package com.talsalio.viralsub4subpro;

import static com.talsalio.viralsub4subpro.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.talsalio.viralsub4subpro.modals.ViralUser;
import com.talsalio.viralsub4subpro.ui.GroupChatActivity;
import com.talsalio.viralsub4subpro.ui.HomeActivity;
import com.talsalio.viralsub4subpro.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;


@RunWith(RobolectricTestRunner.class)
public class ServicesJobsTest {

    /** The service the manifest registers for this action, created as Android would. */
    private static <T extends Service> T registered(String action, Class<T> type) throws Exception {
        // The package limits the lookup to this app's manifest; get(0) throws if no service
        // declares the action, and asSubclass throws ClassCastException if the declared class
        // doesn't extend type, so a wrong manifest fails here.
        Intent intent = new Intent(action).setPackage(context().getPackageName());
        String name = context().getPackageManager().queryIntentServices(intent, 0).get(0).serviceInfo.name;
        // create() runs onCreate, as the platform would, before the test calls any callback.
        return Robolectric.buildService(Class.forName(name).asSubclass(type), intent).create().get();
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** The posted notification with this title that is not a summary. */
    private static Notification message(String title) {
        for (Notification n : notifications().getAllNotifications()) {
            // Testing the FLAG_GROUP_SUMMARY bit skips summaries that share the title; with no
            // match null comes back, and opens() on it then throws.
            if (title.equals(text(n, Notification.EXTRA_TITLE)) && (n.flags & Notification.FLAG_GROUP_SUMMARY) == 0) {
                return n;
            }
        }
        return null;
    }

    private static String text(Notification n, String extra) {
        // A missing extra becomes the text "null" instead of an exception, so an assert on it
        // fails by comparison.
        return String.valueOf(n.extras.getCharSequence(extra));
    }

    private static String opens(Notification n) {
        // The PendingIntent's saved intent names the activity a tap would start.
        return shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    @Test
    public void pushMessagesBecomeNotificationsByTheirSource() throws Exception {
        FirebaseMessagingService service = registered("com.google.firebase.MESSAGING_EVENT", FirebaseMessagingService.class);
        AppUtils.getPrefs(context()).edit().putBoolean("private", true).putString("user_name", "Me").apply();

        // Two private messages from Bob leave three notifications: the one with id 1 has Bob's
        // title and the generic unread text, while the non-summary one opens HomeActivity.
        service.onMessageReceived(new RemoteMessage("sender-id", 2000, "Bob", "sub4sub?"));
        service.onMessageReceived(new RemoteMessage("sender-id", 2500, "Bob", "hello?"));
        assertEquals(3, notifications().size());
        assertEquals(HomeActivity.class.getName(), opens(message("Private Chat - Bob")));
        assertEquals("Private Chat - Bob", text(notifications().getNotification(1), Notification.EXTRA_TITLE));
        assertEquals("You have unread messages", text(notifications().getNotification(1), Notification.EXTRA_TEXT));

        // A message from the group topic adds two more, for five; its non-summary one carries the
        // body itself and opens GroupChatActivity.
        service.onMessageReceived(new RemoteMessage("/topics/group", 3000, "Ann", "hi all"));
        assertEquals(5, notifications().size());
        Notification group = message("Group Chat - Ann");
        assertEquals("hi all", text(group, Notification.EXTRA_TEXT));
        assertEquals(GroupChatActivity.class.getName(), opens(group));
        assertEquals("You have unread messages", text(notifications().getNotification(0), Notification.EXTRA_TEXT));

        // My own message, one with no notification part, and the group while its screen is in front.
        service.onMessageReceived(new RemoteMessage("sender-id", 3000, "Me", "mine"));
        service.onMessageReceived(new RemoteMessage("sender-id", 3000, null, null));
        AppUtils.getPrefs(context()).edit().putBoolean("groupchatscreen", true).apply();
        service.onMessageReceived(new RemoteMessage("/topics/group", 3000, "Ann", "again"));
        // The count stays at five, so none of the three messages above posted anything.
        assertEquals(5, notifications().size());
    }

    @Test
    public void aNewTokenIsStoredForTheSignedInUserOnly() throws Exception {
        FirebaseInstanceIdService service = registered("com.google.firebase.INSTANCE_ID_EVENT", FirebaseInstanceIdService.class);
        FirebaseAuth.getInstance().signOut();
        // Gson gives a comparable tree, or null when nothing is stored, so comparing the whole
        // users subtree proves the refresh wrote nothing while signed out.
        Object before = read("viralUsers").getValue(Object.class);
        service.onTokenRefresh();
        idle();
        assertEquals(before, read("viralUsers").getValue(Object.class));

        ViralUser me = new ViralUser();
        me.setUserName("Tia");
        me.setTokenId("stale");
        write("viralUsers/iid-me", me);
        signIn("iid-me", "Tia");
        service.onTokenRefresh();
        idle();
        // The token now matches the instance token and the name is kept, so the refresh updated
        // the user's record without dropping its other fields.
        ViralUser stored = read("viralUsers/iid-me").getValue(ViralUser.class);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), stored.getTokenId());
        assertEquals("Tia", stored.getUserName());
    }

    @Test
    public void appStartInitialisesAdsAndDatabasePersistence() {
        // Robolectric builds the manifest's application class, so MyApp's startup has run before
        // the test body.
        assertTrue(context() instanceof MyApp);
        assertTrue(MobileAds.isInitialized());
        assertTrue(FirebaseDatabase.getInstance().isPersistenceEnabled());
    }
}
