/*
 * Checks HomeActivity's jobs. It lists the signed-in user's rooms from myChatRooms live and newest
 * first, and shows the logo when there are none. It opens a private chat or the group chat, opens
 * the settings menu, writes the online status on start and pause, and shows the ads. room builds
 * ChatRoom records with the creation time negated, so 3000 is stored as -3000 and sorts before
 * -2000 in ascending order, matching newest first. Tests seed data with TestSupport's write, sign
 * in and idle before checking views, intents and toasts.
 */
package com.talsalio.viralsub4subpro;

import static com.talsalio.viralsub4subpro.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.talsalio.viralsub4subpro.modals.ChatRoom;
import com.talsalio.viralsub4subpro.modals.ViralUser;
import com.talsalio.viralsub4subpro.ui.GroupChatActivity;
import com.talsalio.viralsub4subpro.ui.HomeActivity;
import com.talsalio.viralsub4subpro.ui.PrivateChatActivity;
import com.talsalio.viralsub4subpro.ui.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * The name follows from the receiver id, so receiver newer shows as 'Name of newer'.
     */
    static ChatRoom room(String id, String receiverId, String feature, long createdAt, boolean unRead) {
        ChatRoom room = new ChatRoom();
        room.setChatRoomId(id);
        room.setReceiverName("Name of " + receiverId);
        room.setReceiverUserId(receiverId);
        room.setFeatureMessage(feature);
        // Stored negated, as GroupChatActivity stores it.
        room.setTimestamp(-createdAt);
        room.setUnRead(unRead);
        return room;
    }

    private static HomeActivity openHome(String uid) {
        // Signs in before setup so the rooms come from this user's myChatRooms node, then idles so
        // they are listed before any check.
        signIn(uid, "Hana");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        return home;
    }

    /**
     * row is an on-screen child index, so row 0 is the top row shown.
     */
    private static TextView text(RecyclerView list, int row, int id) {
        return list.getChildAt(row).findViewById(id);
    }

    @Test
    public void listsMyRoomsNewestFirstLiveWithUnreadInBlue() {
        write("myChatRooms/home-rooms/r1", room("r1", "older", "seen", 1000, false));
        write("myChatRooms/home-rooms/r2", room("r2", "newer", "unseen", 2000, true));
        HomeActivity home = openHome("home-rooms");
        RecyclerView list = home.findViewById(R.id.rv_private_chat_rooms);

        // r2 (created at 2000) comes before r1 (created at 1000). Because r2 is unread, its
        // featured text is holo blue dark, while r1's read text is black, and the logo hides once
        // rooms exist.
        assertEquals(2, list.getChildCount());
        assertEquals("Name of newer", text(list, 0, R.id.tv_name).getText().toString());
        assertEquals("unseen", text(list, 0, R.id.tv_featured_msg).getText().toString());
        assertEquals(ContextCompat.getColor(home, android.R.color.holo_blue_dark), text(list, 0, R.id.tv_featured_msg).getCurrentTextColor());
        assertEquals(ContextCompat.getColor(home, android.R.color.black), text(list, 1, R.id.tv_featured_msg).getCurrentTextColor());
        assertEquals(View.GONE, home.findViewById(R.id.im_logo).getVisibility());

        // r3, created at 3000, arrives while the screen is open and must take the top row without
        // a reopen.
        write("myChatRooms/home-rooms/r3", room("r3", "newest", "hello", 3000, true));
        assertEquals(3, list.getChildCount());
        assertEquals("Name of newest", text(list, 0, R.id.tv_name).getText().toString());
    }

    @Test
    public void aClosedHomeStopsFollowingMyRooms() {
        signIn("home-closed", "Hana");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        idle();
        // Writes after destroy must not reach the adapter, so it stays at 0 items.
        controller.pause().stop().destroy();
        write("myChatRooms/home-closed/r1", room("r1", "late", "hi", 1000, false));
        assertEquals(0, ((RecyclerView) controller.get().findViewById(R.id.rv_private_chat_rooms)).getAdapter().getItemCount());
    }

    @Test
    public void withNoRoomsTheLogoShowsInsteadOfTheList() {
        // With no rooms stored under this user, the list hides and the logo shows.
        HomeActivity home = openHome("home-empty");
        assertEquals(View.VISIBLE, home.findViewById(R.id.im_logo).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.rv_private_chat_rooms).getVisibility());
    }

    @Test
    public void tappingARoomOpensItsPrivateChatButNotOffline() {
        write("myChatRooms/home-open/r1", room("r1", "pal", "hi", 1000, false));
        HomeActivity home = openHome("home-open");
        RecyclerView list = home.findViewById(R.id.rv_private_chat_rooms);

        // A tap passes the tapped room as the chat_room_key extra.
        list.getChildAt(0).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(PrivateChatActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("r1", ((ChatRoom) opened.getSerializableExtra("chat_room_key")).getChatRoomId());

        // Offline, the same tap starts nothing and shows a toast instead.
        goOffline();
        list.getChildAt(0).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals("Check your Internet connection!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void getSubsOpensTheGroupChatAndTheMenuOpensSettings() {
        HomeActivity home = openHome("home-ways");
        home.findViewById(R.id.btn_get_subs).performClick();
        assertEquals(GroupChatActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // clickMenuItem runs the activity's menu handling for the settings item.
        shadowOf(home).clickMenuItem(R.id.settings_menu_item);
        assertEquals(SettingsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Offline, get subs is blocked the same way as a room tap.
        goOffline();
        home.findViewById(R.id.btn_get_subs).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals("Check your Internet connection!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startAndPauseStoreMyOnlineStatus() {
        write("viralUsers/home-status/userName", "Hana");
        // buildActivity only constructs the activity; setup runs create, start and resume after
        // signIn, so the start write belongs to this user.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class);
        signIn("home-status", "Hana");
        controller.setup();
        idle();
        // Start marks the record online and stamps lastActiveOn.
        ViralUser me = read("viralUsers/home-status").getValue(ViralUser.class);
        assertTrue(me.isOnline());
        assertEquals("Hana", me.getUserName());
        long startedAt = me.getLastActiveOn();

        controller.pause();
        idle();
        me = read("viralUsers/home-status").getValue(ViralUser.class);
        assertFalse(me.isOnline());
        // The >= allows start and pause to fall in the same millisecond, while pause must never
        // move the time back.
        assertTrue(me.getLastActiveOn() >= startedAt);
    }

    @Test
    public void bannerLoadsAndTheInterstitialShowsAfter20SecondsOnlyInFront() {
        String unit = "YOUR_HOME_INTERSTITIAL_AD_UNIT_ID";
        int before = Collections.frequency(InterstitialAd.getShownAdUnitIds(), unit);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        idle();
        AdView banner = controller.get().findViewById(R.id.adView);
        // The banner must be visible and finished loading after one idle.
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(banner.isLoaded());

        // 19 seconds show nothing for this unit, and the 20th second shows one.
        idleFor(19);
        assertEquals(before, Collections.frequency(InterstitialAd.getShownAdUnitIds(), unit));
        idleFor(1);
        assertEquals(before + 1, Collections.frequency(InterstitialAd.getShownAdUnitIds(), unit));

        // Closed, so loaded again and shown once more after another 20 s, unless the screen left.
        idleFor(20);
        assertEquals(before + 2, Collections.frequency(InterstitialAd.getShownAdUnitIds(), unit));
        controller.pause();
        // While paused, another 20 seconds add no showing.
        idleFor(20);
        assertEquals(before + 2, Collections.frequency(InterstitialAd.getShownAdUnitIds(), unit));
    }
}
