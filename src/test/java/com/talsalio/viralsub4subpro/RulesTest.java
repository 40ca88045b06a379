/*
 * Checks small rules away from the screens: ChatMessage equality, the DiffUtil callback over
 * message lists, ChatRoomAdapter's null entries, notification ids in NotificationHelper, and the
 * DatabasePaths builders. message fills a ChatMessage with a fixed timestamp of 1000, so only key,
 * sender and text vary.
 */
package com.talsalio.viralsub4subpro;

import static com.talsalio.viralsub4subpro.TestSupport.context;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.talsalio.viralsub4subpro.adapters.ChatRoomAdapter;
import com.talsalio.viralsub4subpro.modals.ChatMessage;
import com.talsalio.viralsub4subpro.modals.ChatRoom;
import com.talsalio.viralsub4subpro.notification.NotificationHelper;
import com.talsalio.viralsub4subpro.notification.NotificationPayload;
import com.talsalio.viralsub4subpro.utils.DatabasePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private static ChatMessage message(String key, String senderId, String text) {
        ChatMessage m = new ChatMessage();
        m.setMessageKey(key);
        m.setSenderId(senderId);
        m.setMessage(text);
        m.setTimestamp(1000);
        return m;
    }

    @Test
    public void chatMessagesAreEqualWhateverTheirKeyButNotTheirText() {
        // equals and hashCode ignore the key but count the text and the token id, so copies under
        // keys k1 and k2 are equal until one gets a token.
        ChatMessage a = message("k1", "u1", "hi");
        ChatMessage b = message("k2", "u1", "hi");
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        assertNotEquals(a, message("k1", "u1", "bye"));
        b.setTokenId("t");
        assertNotEquals(a, b);
    }

    @Test
    public void diffCallbackMatchesItemsBySenderAndContentsByText() {
        // Items match on sender alone and contents on text alone. Old u1 'hi' and new u1 'edited'
        // are the same item with changed contents, u2 matches nothing, and keys play no part here.
        List<ChatMessage> old = Arrays.asList(message("k1", "u1", "hi"), message("k2", "u2", "yo"));
        List<ChatMessage> now = Collections.singletonList(message("k9", "u1", "edited"));
        ChatMessageDiffCallback diff = new ChatMessageDiffCallback(old, now);
        assertEquals(2, diff.getOldListSize());
        assertEquals(1, diff.getNewListSize());
        assertTrue(diff.areItemsTheSame(0, 0));
        assertFalse(diff.areItemsTheSame(1, 0));
        assertFalse(diff.areContentsTheSame(0, 0));
        // The same sender and text under different keys, k9 and k3, compare equal in contents.
        assertTrue(new ChatMessageDiffCallback(now, Collections.singletonList(message("k3", "u1", "edited"))).areContentsTheSame(0, 0));
        // Null lists count as size 0 rather than throwing.
        assertEquals(0, new ChatMessageDiffCallback(null, null).getOldListSize());
        assertEquals(0, new ChatMessageDiffCallback(null, null).getNewListSize());
    }

    @Test
    public void listAdapterShowsNullEntriesAsProgressRows() {
        ChatRoom room = new ChatRoom();
        room.setReceiverName("Ann");
        // A null entry gets type 1 and a bare ProgressBar row, and a real room gets type 2 and a
        // ChatRoomViewHolder. Both bind without error, and a null list has 0 items.
        ChatRoomAdapter adapter = new ChatRoomAdapter(Arrays.asList(null, room), null);
        FrameLayout parent = new FrameLayout(context());
        assertEquals(1, adapter.getItemViewType(0));
        assertEquals(2, adapter.getItemViewType(1));

        RecyclerView.ViewHolder progress = adapter.onCreateViewHolder(parent, 1);
        assertTrue(progress.itemView instanceof ProgressBar);
        adapter.onBindViewHolder(progress, 0);
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(parent, 2);
        adapter.onBindViewHolder(row, 1);
        assertTrue(row instanceof ChatRoomAdapter.ChatRoomViewHolder);
        assertEquals(0, new ChatRoomAdapter(null, null).getItemCount());
    }

    @Test
    public void notificationIdsSkipTheSummaryIdAndGoOnAcrossHelpers() {
        // The ids live in the prefs handed to the helper under a fixed key, so the test can seed
        // the counter and a second helper can read it.
        SharedPreferences prefs = context().getSharedPreferences("notification-ids", 0);
        NotificationManagerCompat manager = NotificationManagerCompat.from(context());
        prefs.edit().putInt("com.talsalio.viralsub4subpro.NOTIFICATION_ID", 6).apply();
        PendingIntent open = PendingIntent.getActivity(context(), 0, new Intent(), 0);

        // The next id would be 7, the payload's summary id: the message takes 8.
        new NotificationHelper(context(), manager, prefs).showNotification(new NotificationPayload("t", "b", 1, "group", 7), open);
        NotificationManager platform = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        // The message shows at id 8 with the body 'b', and the group summary shows at 7 with fixed
        // text.
        assertEquals("b", shadowOf(platform).getNotification(8).extras.getString("android.text"));
        assertEquals("You have unread messages", shadowOf(platform).getNotification(7).extras.getString("android.text"));
        // A new helper (as after a restart) goes on from the stored id.
        assertEquals(9, new NotificationHelper(context(), manager, prefs).nextNotificationId());
    }

    @Test
    public void databasePathsJoinIdsUnderTheirRoots() {
        // Each path is its root plus ids joined by slashes, and the existing-rooms root comes from
        // its own getter rather than being spelled out.
        assertEquals(DatabasePaths.getExistingChatRoomsPath() + "/u1/r9", DatabasePaths.getExistingChatRoomPath("u1", "r9"));
        assertEquals("myChatRooms/u1", DatabasePaths.getMyChatRoomsPath("u1"));
        assertEquals("privateChats/r9", DatabasePaths.getPrivateChatPath("r9"));
        assertEquals("viralUsers/u1", DatabasePaths.getViralUserPath("u1"));
        assertEquals("publicChatRoom", DatabasePaths.getPublicChatRoomPath());
    }
}
