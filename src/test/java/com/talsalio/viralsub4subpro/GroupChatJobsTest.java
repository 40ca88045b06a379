/*
 * Drives GroupChatActivity under Robolectric against the database reached through TestSupport's
 * write, read, signIn and idle helpers. Each test seeds publicChatRoom or viralUsers and opens the
 * screen as one user. It then checks the list rows, the stored records, the next started intent or
 * the latest toast. Every test uses its own uids, and messageFrom finds a sent message by its
 * sender because the app makes its key.
 */
package com.talsalio.viralsub4subpro;

import static com.talsalio.viralsub4subpro.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.database.DataSnapshot;
import com.talsalio.viralsub4subpro.modals.ChatMessage;
import com.talsalio.viralsub4subpro.modals.ChatRoom;
import com.talsalio.viralsub4subpro.ui.GroupChatActivity;
import com.talsalio.viralsub4subpro.ui.PrivateChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GroupChatJobsTest {

    /**
     * Builds the raw map of a stored message, with name and token following from the sender id, so
     * sender g-otto gets senderName 'Name of g-otto'. PrivateChatJobsTest reuses it.
     */
    static Map<String, Object> message(String senderId, String text, long timestamp) {
        Map<String, Object> m = new HashMap<>();
        m.put("message", text);
        m.put("senderId", senderId);
        m.put("senderName", "Name of " + senderId);
        m.put("timestamp", timestamp);
        m.put("tokenId", "token of " + senderId);
        return m;
    }

    /**
     * Signs in before setup so the screen starts as that user, then idles so the room's data has
     * reached the list before any assert.
     */
    private static GroupChatActivity openGroupChat(String uid) {
        signIn(uid, "Name of " + uid);
        GroupChatActivity chat = Robolectric.buildActivity(GroupChatActivity.class).setup().get();
        idle();
        return chat;
    }

    /**
     * Returns the first message in publicChatRoom whose senderId matches, or null when none does.
     */
    private static DataSnapshot messageFrom(String senderId) {
        for (DataSnapshot m : read("publicChatRoom").getChildren()) {
            if (senderId.equals(m.getValue(ChatMessage.class).getSenderId())) {
                return m;
            }
        }
        return null;
    }

    @Test
    public void showsTheNewest200InTimeOrderMineOnTheRightAndLive() {
        Map<String, Object> room = new HashMap<>();
        // i runs from 0 to 200 inclusive, so 201 messages go in, one more than the screen keeps.
        // Even i are mine, so m200 at timestamp 5200 is mine and newest, and m199 belongs to the
        // other user.
        for (int i = 0; i <= 200; i++) {
            // Keys run against time, so only the timestamp gives the order.
            room.put("k" + (1000 - i), message(i % 2 == 0 ? "g-read-me" : "g-read-other", "m" + i, 5000 + i));
        }
        write("publicChatRoom", room);
        GroupChatActivity chat = openGroupChat("g-read-me");
        RecyclerView list = chat.findViewById(R.id.rv_msgs);

        // In time order, rows 0 to 199 hold m1 to m200, and the oldest, m0, is left out.
        assertEquals(200, list.getAdapter().getItemCount());
        assertEquals(199, ((LinearLayoutManager) list.getLayoutManager()).findLastVisibleItemPosition());
        RecyclerView.ViewHolder last = list.findViewHolderForAdapterPosition(199);
        assertEquals("m200", ((TextView) last.itemView.findViewById(R.id.tv_msg)).getText().toString());
        // Type 1 is my own row and type 0 another sender's row, which also shows the name, the
        // private-chat avatar and a time.
        assertEquals(1, last.getItemViewType());
        RecyclerView.ViewHolder other = list.findViewHolderForAdapterPosition(198);
        assertEquals(0, other.getItemViewType());
        assertEquals("Name of g-read-other", ((TextView) other.itemView.findViewById(R.id.tv_sender_name)).getText().toString());
        assertNotNull(other.itemView.findViewById(R.id.im_private_chat));
        assertFalse(((TextView) other.itemView.findViewById(R.id.tv_timestamp)).getText().toString().isEmpty());

        // k0 sorts first by key but has the latest timestamp, 9000, so it must land last; the
        // count stays 200, and no idle is called before the check.
        write("publicChatRoom/k0", message("g-read-other", "latest", 9000));
        assertEquals(200, list.getAdapter().getItemCount());
        last = list.findViewHolderForAdapterPosition(199);
        assertEquals("latest", ((TextView) last.itemView.findViewById(R.id.tv_msg)).getText().toString());
    }

    @Test
    public void sendStoresTheMessageWithMyTokenAndClearsTheInput() {
        // The stored message must copy this token, so it is seeded under the user's record first.
        write("viralUsers/g-send/tokenId", "tok-send");
        GroupChatActivity chat = openGroupChat("g-send");

        send(chat, "");
        assertNull(messageFrom("g-send"));

        send(chat, "sub4sub anyone?");
        DataSnapshot stored = messageFrom("g-send");
        ChatMessage m = stored.getValue(ChatMessage.class);
        assertEquals("sub4sub anyone?", m.getMessage());
        assertEquals("Name of g-send", m.getSenderName());
        assertEquals("tok-send", m.getTokenId());
        assertEquals(stored.getKey(), m.getMessageKey());
        assertTrue(Math.abs(System.currentTimeMillis() - m.getTimestamp()) < 60000);
        assertEquals("", ((EditText) chat.findViewById(R.id.et_msg)).getText().toString());

        // Offline, sending shows a toast and keeps the typed text in the input.
        goOffline();
        send(chat, "offline");
        assertEquals("Check your Internet connection!", ShadowToast.getTextOfLatestToast());
        assertEquals("offline", ((EditText) chat.findViewById(R.id.et_msg)).getText().toString());
    }

    @Test
    public void tappingAnotherSendersAvatarCreatesARoomOnBothSidesThenReopensIt() {
        write("publicChatRoom", Collections.singletonMap("k1", message("g-otto", "hi", 1000)));
        write("viralUsers/g-me/tokenId", "tok-me");
        GroupChatActivity chat = openGroupChat("g-me");
        RecyclerView list = chat.findViewById(R.id.rv_msgs);

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.im_private_chat).performClick();
        idle();
        // The first tap makes one room id for both users. Each user gets a myChatRooms entry
        // naming the other, and the other's entry carries my name, my token and a fixed opening
        // line. myExistingChatRooms maps the pair to that id both ways.
        Intent opened = shadowOf(chat).getNextStartedActivity();
        assertEquals(PrivateChatActivity.class.getName(), opened.getComponent().getClassName());
        ChatRoom mine = (ChatRoom) opened.getSerializableExtra("chat_room_key");
        String key = mine.getChatRoomId();
        assertEquals("g-otto", mine.getReceiverUserId());
        assertEquals("g-otto", read("myChatRooms/g-me/" + key).getValue(ChatRoom.class).getReceiverUserId());
        ChatRoom theirs = read("myChatRooms/g-otto/" + key).getValue(ChatRoom.class);
        assertEquals("g-me", theirs.getReceiverUserId());
        assertEquals("Name of g-me", theirs.getReceiverName());
        assertEquals("sub4sub request!", theirs.getFeatureMessage());
        assertEquals("tok-me", theirs.getReceiverTokenId());
        assertEquals(key, read("myExistingChatRooms/g-me/g-otto").getValue(String.class));
        assertEquals(key, read("myExistingChatRooms/g-otto/g-me").getValue(String.class));

        // A second tap must reopen the same id through myExistingChatRooms, leaving exactly one
        // entry under my rooms.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.im_private_chat).performClick();
        idle();
        assertEquals(key, ((ChatRoom) shadowOf(chat).getNextStartedActivity().getSerializableExtra("chat_room_key")).getChatRoomId());
        int rooms = 0;
        for (DataSnapshot ignored : read("myChatRooms/g-me").getChildren()) {
            rooms++;
        }
        assertEquals(1, rooms);
    }

    @Test
    public void aClosedGroupChatStopsFollowingTheRoom() {
        write("publicChatRoom", Collections.singletonMap("k1", message("g-closed-other", "hi", 1000)));
        signIn("g-closed", "Name of g-closed");
        ActivityController<GroupChatActivity> controller = Robolectric.buildActivity(GroupChatActivity.class).setup();
        idle();
        // After destroy the room listener must be gone, so a later message leaves the adapter at
        // its one seeded row.
        controller.pause().stop().destroy();
        write("publicChatRoom/k2", message("g-closed-other", "anyone?", 2000));
        assertEquals(1, ((RecyclerView) controller.get().findViewById(R.id.rv_msgs)).getAdapter().getItemCount());
    }

    @Test
    public void theUpArrowLeavesTheGroupChat() {
        GroupChatActivity chat = openGroupChat("g-up");
        shadowOf(chat).clickMenuItem(android.R.id.home);
        assertTrue(chat.isFinishing());
    }

    @Test
    public void theInterstitialWaits40SecondsHere() {
        String unit = "YOUR_GROUP_CHAT_INTERSTITIAL_AD_UNIT_ID";
        // The count is taken before setup, so showings recorded earlier are not counted against
        // this screen.
        int before = Collections.frequency(InterstitialAd.getShownAdUnitIds(), unit);
        ActivityController<GroupChatActivity> controller = Robolectric.buildActivity(GroupChatActivity.class).setup();
        // Nothing shows at 39 seconds, and exactly one more shows at 40.
        idleFor(39);
        assertEquals(before, Collections.frequency(InterstitialAd.getShownAdUnitIds(), unit));
        idleFor(1);
        assertEquals(before + 1, Collections.frequency(InterstitialAd.getShownAdUnitIds(), unit));
    }
}
