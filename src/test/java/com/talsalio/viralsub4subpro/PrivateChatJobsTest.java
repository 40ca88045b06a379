/*
 * Exercises PrivateChatActivity, which starts from a ChatRoom in the chat_room_key extra. open
 * signs in, seeds my myChatRooms entry as unread and starts the screen with that intent. Tests can
 * then check the header built from the receiver's viralUsers record, the live list under
 * privateChats and the unread flag cleared on view. They also check the writes a send makes to
 * both room entries and the stored online status.
 */
package com.talsalio.viralsub4subpro;

import static com.talsalio.viralsub4subpro.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.talsalio.viralsub4subpro.modals.ChatMessage;
import com.talsalio.viralsub4subpro.modals.ChatRoom;
import com.talsalio.viralsub4subpro.modals.ViralUser;
import com.talsalio.viralsub4subpro.ui.PrivateChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PrivateChatJobsTest {

    /** Opens my room with the receiver as GroupChatActivity and HomeActivity do. */
    private static ActivityController<PrivateChatActivity> open(String me, String receiver, String roomId) {
        signIn(me, "Name of " + me);
        // The room is created unread, so clearing it on open can be seen.
        ChatRoom room = HomeJobsTest.room(roomId, receiver, "hi", 1000, true);
        write("myChatRooms/" + me + "/" + roomId, room);
        ActivityController<PrivateChatActivity> controller = Robolectric.buildActivity(PrivateChatActivity.class,
                new Intent(context(), PrivateChatActivity.class).putExtra("chat_room_key", room)).setup();
        idle();
        return controller;
    }

    /**
     * Builds only the fields the header reads: name, online flag and last active time.
     */
    private static ViralUser user(String name, boolean online, long lastActiveOn) {
        ViralUser user = new ViralUser();
        user.setUserName(name);
        user.setOnline(online);
        user.setLastActiveOn(lastActiveOn);
        return user;
    }

    private static String text(PrivateChatActivity chat, int id) {
        return ((TextView) chat.findViewById(id)).getText().toString();
    }

    @Test
    public void headerShowsTheReceiverOnlineThenLastSeen() {
        // The online flag gives 'Online'. Once it is false, the header counts back from
        // lastActiveOn; here that is 5 × 60000 ms before now, read as 5 minutes ago.
        write("viralUsers/p-head-peer", user("Pia", true, 0));
        PrivateChatActivity chat = open("p-head-me", "p-head-peer", "room-head").get();
        assertEquals("Pia", text(chat, R.id.tv_name));
        assertEquals("Online", text(chat, R.id.tv_onl_status));

        write("viralUsers/p-head-peer", user("Pia", false, System.currentTimeMillis() - 5 * 60000));
        assertEquals("Last Seen 5 minutes ago", text(chat, R.id.tv_onl_status));
    }

    @Test
    public void headerWithoutAReceiverRecordSaysPrivateChat() {
        // With no viralUsers record for the receiver, the header falls back to fixed text and an
        // empty status.
        PrivateChatActivity chat = open("p-none-me", "p-none-peer", "room-none").get();
        assertEquals("Private chat", text(chat, R.id.tv_name));
        assertEquals("", text(chat, R.id.tv_onl_status));
    }

    @Test
    public void showsTheRoomLiveMineOnTheRightAndMarksItRead() {
        write("privateChats/room-read/a", GroupChatJobsTest.message("p-read-peer", "hello", 1000));
        PrivateChatActivity chat = open("p-read-me", "p-read-peer", "room-read").get();
        RecyclerView list = chat.findViewById(R.id.rv_msgs);
        assertEquals(1, list.getAdapter().getItemCount());
        // Type 0 is the peer's message and type 1 is mine, and simply opening the room clears
        // unRead on my entry.
        assertEquals(0, list.getAdapter().getItemViewType(0));
        assertFalse(read("myChatRooms/p-read-me/room-read").getValue(ChatRoom.class).isUnRead());

        // A new message arrives in the open list without a reopen.
        write("privateChats/room-read/b", GroupChatJobsTest.message("p-read-me", "hey", 2000));
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(1, list.getAdapter().getItemViewType(1));
        assertEquals("hey", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_msg)).getText().toString());
    }

    @Test
    public void aClosedChatNoLongerFollowsTheRoomOrMarksItRead() {
        ActivityController<PrivateChatActivity> controller = open("p-closed-me", "p-closed-peer", "room-closed");
        // After destroy, the peer record, unRead set back to true and a new message must all go
        // unseen: unRead stays true and the header keeps its fallback.
        controller.pause().stop().destroy();
        write("viralUsers/p-closed-peer", user("Pia", true, 0));
        write("myChatRooms/p-closed-me/room-closed/unRead", true);
        write("privateChats/room-closed/a", GroupChatJobsTest.message("p-closed-peer", "still there?", 1000));
        assertTrue(read("myChatRooms/p-closed-me/room-closed").getValue(ChatRoom.class).isUnRead());
        assertEquals("Private chat", text(controller.get(), R.id.tv_name));
    }

    @Test
    public void sendingStoresTheMessageAndUpdatesBothRoomEntries() {
        PrivateChatActivity chat = open("p-send-me", "p-send-peer", "room-send").get();
        // An empty input must leave privateChats for this room empty.
        send(chat, "");
        assertFalse(read("privateChats/room-send").getChildren().iterator().hasNext());

        send(chat, "sub me back");
        // The room node holds only this one message, so its first child is that message.
        DataSnapshot stored = read("privateChats/room-send").getChildren().iterator().next();
        ChatMessage m = stored.getValue(ChatMessage.class);
        assertEquals("sub me back", m.getMessage());
        assertEquals("p-send-me", m.getSenderId());
        assertEquals(stored.getKey(), m.getMessageKey());
        assertEquals("", text(chat, R.id.et_msg));
        // A send sets the text as the featured line on both entries but flags only the receiver's
        // as unread, and my entry keeps the receiver id.
        ChatRoom theirs = read("myChatRooms/p-send-peer/room-send").getValue(ChatRoom.class);
        assertEquals("sub me back", theirs.getFeatureMessage());
        assertTrue(theirs.isUnRead());
        ChatRoom mine = read("myChatRooms/p-send-me/room-send").getValue(ChatRoom.class);
        assertEquals("sub me back", mine.getFeatureMessage());
        assertFalse(mine.isUnRead());
        assertEquals("p-send-peer", mine.getReceiverUserId());

        // Offline, sending shows a toast and keeps the typed text for a retry.
        goOffline();
        send(chat, "later");
        assertEquals("Check your Internet connection!", ShadowToast.getTextOfLatestToast());
        assertEquals("later", text(chat, R.id.et_msg));
    }

    @Test
    public void theBackArrowOrNoRoomFinishesTheScreen() {
        PrivateChatActivity chat = open("p-back-me", "p-back-peer", "room-back").get();
        chat.findViewById(R.id.im_back_arrow).performClick();
        assertTrue(chat.isFinishing());

        // Started without the extra, the screen has no room and finishes itself.
        PrivateChatActivity roomless = Robolectric.buildActivity(PrivateChatActivity.class).setup().get();
        assertTrue(roomless.isFinishing());
    }

    @Test
    public void startAndPauseStoreMyOnlineStatus() {
        ActivityController<PrivateChatActivity> controller = open("p-onl-me", "p-onl-peer", "room-onl");
        // open has already idled, so the start write is visible, but pause needs its own idle.
        assertTrue(read("viralUsers/p-onl-me").getValue(ViralUser.class).isOnline());
        controller.pause();
        idle();
        assertFalse(read("viralUsers/p-onl-me").getValue(ViralUser.class).isOnline());
    }
}
