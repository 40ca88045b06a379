/*
 * Runs the public group chat screen: it keeps a live list of the newest public messages, posts new
 * ones, and turns a tap on a message into a private chat with its sender. Sending flows from
 * onClick through a token lookup to sendGroupMessage and then pushMessage. A tap flows from
 * onMessageClicked to openExistingChatRoom when a room key is already recorded for the pair, or
 * otherwise to createMyChatRoom, which writes both users' room copies and the pair entries before
 * starting PrivateChatActivity. The message listener registered in loadMessages lives until
 * onDestroy, while onResume and onPause flip the visibility flag that gates interstitial ads and
 * write the user's online status.
 */
package com.talsalio.viralsub4subpro.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.talsalio.viralsub4subpro.R;
import com.talsalio.viralsub4subpro.adapters.PublicChatAdapter;
import com.talsalio.viralsub4subpro.utils.AppUtils;
import com.talsalio.viralsub4subpro.utils.ChatKeys;
import com.talsalio.viralsub4subpro.utils.DatabasePaths;
import com.talsalio.viralsub4subpro.modals.ChatMessage;
import com.talsalio.viralsub4subpro.modals.ChatRoom;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as both the send button's click listener and the adapter's message-click listener, so
 * onClick and onMessageClicked are the two entry points for user actions.
 */
public class GroupChatActivity extends BaseActivity implements View.OnClickListener, PublicChatAdapter.OnMessageClickListener {

    private RecyclerView messageList;
    /**
     * Created in initViews and handed to the adapter; loadMessages clears and refills this same
     * list on each update, so it never holds more than MAX_MESSAGES_COUNT entries.
     */
    private List<ChatMessage> messages;
    private PublicChatAdapter messageAdapter;
    private AppCompatEditText messageInput;
    private FloatingActionButton sendButton;
    /**
     * Built non-cancelable in initViews, so only the database callbacks below can hide it.
     */
    private AlertDialog progressDialog;

    private InterstitialAd interstitialAd;
    /**
     * Kept with messagesListener so onDestroy can detach the listener; both stay null if no user
     * was signed in when loadMessages ran.
     */
    private Query messagesQuery;
    private ValueEventListener messagesListener;

    /**
     * Passed to PublicChatAdapter in initViews, so taps on messages arrive in onMessageClicked.
     */
    PublicChatAdapter.OnMessageClickListener adapterListener = this;

    /**
     * Writes the current user's copy of a new private room first, and only when that succeeds does
     * it record the pair entries and look up the current user's token for the other user's copy;
     * the progress dialog shown here is dismissed either on this write's failure or in
     * addChatRoomToOtherUser.
     */
    private void createMyChatRoom(final ChatMessage message, final FirebaseUser user, final Intent intent) {
        // push().getKey() only generates a unique key without writing anything; the same key is
        // reused as the room id in the other user's copy and in the pair entries.
        final String chatKey = FirebaseDatabase.getInstance().getReference()
                .child(DatabasePaths.getMyChatRoomsPath(user.getUid()))
                .push().getKey();
        final ChatRoom chatRoom = new ChatRoom();
        chatRoom.setChatRoomId(chatKey);
        chatRoom.setReceiverName(message.getSenderName());
        chatRoom.setReceiverUserId(message.getSenderId());
        // Negated so that ordering ascending by timestamp lists newer rooms first: a room made at
        // 2000 stores -2000 and sorts before one made at 1000, which stores -1000.
        chatRoom.setTimestamp(-System.currentTimeMillis());
        // The token comes from the tapped message, which sendGroupMessage filled with its sender's
        // own token.
        chatRoom.setReceiverTokenId(message.getTokenId());
        progressDialog.show();
        FirebaseDatabase.getInstance().getReference()
                .child(DatabasePaths.getMyChatRoomsPath(user.getUid()))
                .child(chatKey)
                .setValue(chatRoom)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            Log.d("GroupChatActivity", "chatroom added to mychatrooms");
                            // Not awaited; it runs alongside the token read, and its failure is
                            // only logged.
                            addEntryToExistingRooms(user, message.getSenderId(), chatKey);
                            // Reads the current user's own token, because in the other user's copy
                            // the current user is the receiver.
                            FirebaseDatabase.getInstance().getReference()
                                    .child(DatabasePaths.getViralUserPath(user.getUid()))
                                    .child("tokenId")
                                    .addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                            if (dataSnapshot == null) {
                                                // A missing or unreadable token still creates the
                                                // other user's copy, just with a null receiver
                                                // token.
                                                addChatRoomToOtherUser(null, intent, chatKey, chatRoom, user, message);
                                            } else {
                                                String tokenId = dataSnapshot.getValue(String.class);
                                                addChatRoomToOtherUser(tokenId, intent, chatKey, chatRoom, user, message);
                                            }
                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {
                                            addChatRoomToOtherUser(null, intent, chatKey, chatRoom, user, message);
                                        }
                                    });
                        } else {
                            Log.d("GroupChatActivity", "failed");
                            // With the first write failed, nothing else is written and no chat
                            // opens.
                            progressDialog.dismiss();
                        }
                    }
                });
    }

    /**
     * Records the room key under both orderings of the two user ids, so a lookup from either side
     * finds it; for ids a and b it writes a/b and b/a, both pointing at chatKey.
     */
    private void addEntryToExistingRooms(final FirebaseUser user, final String otherUserId, final String chatKey) {
        // create existing chat room
        Map<String, Object> existing = new HashMap<>();
        existing.put(user.getUid() + "/" + otherUserId, chatKey);
        existing.put(otherUserId + "/" + user.getUid(), chatKey);
        // updateChildren sends both paths in one multi-path update, so the two entries are written
        // together or not at all.
        FirebaseDatabase.getInstance().getReference().child(DatabasePaths.getExistingChatRoomsPath())
                .updateChildren(existing)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            Log.d("GroupChatActivity", "entry made in my existing rooms");
                        } else {
                            Log.d("GroupChatActivity", "failed to make an entry  in my existing rooms");
                        }
                    }
                });
    }


    /**
     * Writes the mirror copy of the room into the sender's room list, describing the current user
     * as the receiver, and on success opens the private chat with the current user's copy.
     */
    private void addChatRoomToOtherUser(String tokenId, final Intent intent, final String chatKey, final ChatRoom chatRoom,
                                        FirebaseUser user, ChatMessage message) {
        final ChatRoom otherUserRoom = new ChatRoom();
        otherUserRoom.setChatRoomId(chatKey);
        otherUserRoom.setReceiverName(user.getDisplayName());
        otherUserRoom.setReceiverUserId(user.getUid());
        // Only the other user's copy carries this feature message.
        otherUserRoom.setFeatureMessage("sub4sub request!");
        otherUserRoom.setTimestamp(-System.currentTimeMillis());
        otherUserRoom.setReceiverTokenId(tokenId);

        FirebaseDatabase.getInstance().getReference()
                .child(DatabasePaths.getMyChatRoomsPath(message.getSenderId()))
                .child(chatKey)
                .setValue(otherUserRoom)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        // Dismissed before the result check so the dialog clears on failure as
                        // well; on failure nothing opens, while the current user's copy and the
                        // pair entries already written stay in place.
                        progressDialog.dismiss();
                        if (task.isSuccessful()) {
                            Log.d("GroupChatActivity", "chatroom added to other person mychatrooms");
                            // The current user's copy is passed on, not otherUserRoom, because
                            // otherUserRoom describes the room from the other user's side.
                            intent.putExtra("chat_room_key", chatRoom);
                            startActivity(intent);
                        } else {
                            Log.d("GroupChatActivity", "failed");
                        }
                    }
                });
    }

    /**
     * Builds the message fields and hands them to pushMessage, which adds the key and writes them.
     */
    private void sendGroupMessage(final String text, final String tokenId, final FirebaseUser user) {
        Map<String, Object> map = new HashMap<>();
        // The text is the one checked at click time, so a second tap before the token lookup
        // returns cannot send the input that pushMessage has already cleared.
        map.put(ChatKeys.MessageFields.KEY_MESSAGE, text);
        map.put(ChatKeys.MessageFields.KEY_SENDER_ID, user.getUid());
        map.put(ChatKeys.MessageFields.KEY_SENDER_NAME, user.getDisplayName());
        // The server replaces this placeholder with its own time, and loadMessages orders by that
        // value, so message order does not depend on device clocks.
        map.put(ChatKeys.MessageFields.KEY_TIMESTAMP, ServerValue.TIMESTAMP);
        // Stored with each message so that a tap on it can fill the receiver token of a new
        // private room in createMyChatRoom.
        map.put(ChatKeys.MessageFields.KEY_TOKEN_ID, tokenId);

        pushMessage(map);
    }

    /**
     * Loads the current user's saved copy of an already recorded room and opens it; the dialog is
     * dismissed in both callbacks.
     */
    private void openExistingChatRoom(String myChatRoomKey, final FirebaseUser user, final Intent intent) {
        FirebaseDatabase.getInstance().getReference().child(DatabasePaths.getMyChatRoomsPath(user.getUid()))
                .child(myChatRoomKey)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        progressDialog.dismiss();
                        if (dataSnapshot != null) {
                            ChatRoom room = dataSnapshot.getValue(ChatRoom.class);
                            // If the recorded key has no room under the user's list, getValue
                            // returns null, the dialog is dismissed and nothing opens.
                            if (room != null) {
                                intent.putExtra("chat_room_key", room);
                                startActivity(intent);
                            }

                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        progressDialog.dismiss();
                    }
                });
    }

    /**
     * Caps how many of the newest public messages loadMessages fetches.
     */
    int MAX_MESSAGES_COUNT = 200;

    @Override
    protected boolean shouldShowHomeAsUp() {
        return true;
    }

    /**
     * Clears the input at once, before the write finishes, so a failed send is only logged and its
     * text is not restored.
     */
    private void pushMessage(Map<String, Object> map) {
        messageInput.setText("");
        String msgKey = FirebaseDatabase.getInstance().getReference()
                .child(DatabasePaths.getPublicChatRoomPath()).push().getKey();
        // The generated key is stored inside the message as well as used as its node name under
        // the public room.
        map.put(ChatKeys.MessageFields.KEY_MESSAGE_KEY, msgKey);

        FirebaseDatabase.getInstance().getReference()
                .child(DatabasePaths.getPublicChatRoomPath())
                .child(msgKey).setValue(map)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            Log.d("GroupChatActivity", "sent");
                        } else {
                            Log.d("GroupChatActivity", "msg sent failed: ");
                        }
                    }
                });
    }

    /**
     * Uses updateChildren so only these two fields change and the rest of the user's node is kept.
     */
    private void updateOnlineStatus(boolean status) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            Map<String, Object> userStatusData = new HashMap<>();
            // Taken from the device clock, unlike message timestamps, which come from the server.
            userStatusData.put("lastActiveOn", System.currentTimeMillis());
            userStatusData.put("isOnline", status);
            FirebaseDatabase.getInstance().getReference().child(DatabasePaths.getViralUserPath(user.getUid()))
                    .updateChildren(userStatusData);
        }

    }

    /**
     * Read by the delayed ad task, so an interstitial is only shown while this screen is between
     * onResume and onPause.
     */
    private boolean isVisible = false;

    /**
     * Registers a persistent listener, so every change to the public room rebuilds the whole list
     * until onDestroy removes it. The dialog is shown once. Later callbacks call dismiss on an
     * already hidden dialog.
     */
    private void loadMessages() {
        final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            progressDialog.show();
            // Ordered by timestamp and cut to the newest MAX_MESSAGES_COUNT: with 250 messages
            // stored, the oldest 50 are skipped and the rest arrive oldest first.
            messagesQuery = FirebaseDatabase.getInstance().getReference()
                    .child(DatabasePaths.getPublicChatRoomPath())
                    .orderByChild("timestamp")
                    .limitToLast(MAX_MESSAGES_COUNT);
            messagesListener = messagesQuery.addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // Dismissed on every callback; after the first one the dialog is
                            // already hidden.
                            progressDialog.dismiss();
                            if (dataSnapshot != null) {
                                if (messages == null) {
                                    messages = new ArrayList<>();
                                } else {
                                    messages.clear();
                                }

                                for (DataSnapshot next : dataSnapshot.getChildren()) {
                                    if (next != null) {
                                        ChatMessage returnedMsg = next.getValue(ChatMessage.class);
                                        if (returnedMsg != null) {
                                            returnedMsg.setMessageKey(next.getKey());
                                            // Marks the current user's own messages so the adapter
                                            // can tell them apart from others.
                                            if (returnedMsg.getSenderId().equals(user.getUid())) {
                                                returnedMsg.setSender(true);
                                            } else {
                                                returnedMsg.setSender(false);
                                            }
                                            messages.add(returnedMsg);
                                        }
                                    }

                                }
                                messageAdapter.updateMessages(messages);
                                if (!messages.isEmpty()) {
                                    // Because the list is oldest first, the last index is the
                                    // newest message, so the view jumps to the latest one after
                                    // each update.
                                    messageList.scrollToPosition(messages.size() - 1);
                                }
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            progressDialog.dismiss();
                        }
                    });
        }
    }

    /**
     * Sets up a repeating cycle: each load schedules a delayed show, and each close starts a new
     * load, which schedules the next show.
     */
    private void setupInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_GROUP_CHAT_INTERSTITIAL_AD_UNIT_ID");
        final AdRequest.Builder request = new AdRequest.Builder();
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Waits 40000 ms, 40 seconds, after loading; visibility is checked when the delay
                // ends, not when the ad loaded.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isVisible) {
                            if (interstitialAd.isLoaded()) {
                                interstitialAd.show();
                            }
                        }
                    }
                }, 40000);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Loading again after a close makes onAdLoaded fire again and schedule the next
                // show.
                interstitialAd.loadAd(request.build());
            }
        });
        // Starts the first load of the cycle.
        interstitialAd.loadAd(request.build());
    }

    private void setupBannerAd() {
        // The banner is made visible only here, after it has been found in the layout.
        AdView bannerAd = (AdView) findViewById(R.id.adView);
        bannerAd.setVisibility(View.VISIBLE);
        bannerAd.loadAd(new AdRequest.Builder().build());

    }

    /**
     * Opens a private chat with the sender of the tapped message, reusing a recorded room for the
     * pair when one exists and creating one otherwise.
     */
    @Override
    public void onMessageClicked(final ChatMessage message) {
        if (!AppUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, "Check your Internet connection!", Toast.LENGTH_LONG).show();
            return;
        }
        final Intent intent = new Intent(this, PrivateChatActivity.class);
        final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            FirebaseDatabase.getInstance().getReference()
                    .child(DatabasePaths.getExistingChatRoomPath(user.getUid(), message.getSenderId()))
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {

                            if (dataSnapshot == null) {
                                createMyChatRoom(message, user, intent);
                            } else {
                                // When no entry exists the value is null, and
                                // TextUtils.isEmpty(null) is true, so an empty or missing entry
                                // both fall through to creating a new room.
                                String myChatRoomKey = dataSnapshot.getValue(String.class);
                                if (!TextUtils.isEmpty(myChatRoomKey)) {
                                    openExistingChatRoom(myChatRoomKey, user, intent);
                                } else {
                                    createMyChatRoom(message, user, intent);
                                }
                            }
                        }


                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_chat;
    }


    @Override
    protected String getToolbarTitle() {
        return "Group Chat";
    }

    /**
     * Creates the list and adapter and finds the views; setupViews relies on these fields, so it
     * has to run after this.
     */
    @Override
    protected void initViews() {
        super.initViews();
        messageList = (RecyclerView) findViewById(R.id.rv_msgs);
        messages = new ArrayList<>();
        messageAdapter = new PublicChatAdapter(messages, adapterListener);

        messageInput = (AppCompatEditText) findViewById(R.id.et_msg);
        sendButton = (FloatingActionButton) findViewById(R.id.im_send_msg);
        // Non-cancelable so a tap outside or the back key cannot hide it while a database call is
        // still running.
        progressDialog = new AlertDialog.Builder(this).setMessage("Please wait...")
                .setCancelable(false).create();
    }

    /**
     * Sends the typed text to the public room after a network check and a lookup of the current
     * user's token; empty text sends nothing.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.im_send_msg) {
            if (!AppUtils.isNetworkAvailable(this)) {
                Toast.makeText(this, "Check your Internet connection!", Toast.LENGTH_LONG).show();
                return;
            }
            // Captured here and passed down, so the send uses the text present at the time of the
            // tap.
            final String text = messageInput.getText().toString();
            if (!TextUtils.isEmpty(text)) {
                final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                if (user != null) {
                    // All three callback paths send the message, so a failed or missing token
                    // lookup only leaves the token out.
                    FirebaseDatabase.getInstance().getReference()
                            .child(DatabasePaths.getViralUserPath(user.getUid()))
                            .child("tokenId")
                            .addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    if (dataSnapshot == null) {
                                        sendGroupMessage(text, null, user);
                                    } else {
                                        String tokenId = dataSnapshot.getValue(String.class);
                                        sendGroupMessage(text, tokenId, user);
                                    }

                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                    sendGroupMessage(text, null, user);
                                }
                            });
                }

            }
        }
    }

    /**
     * Clears the visibility flag so a pending interstitial is not shown, stores the screen flag as
     * false and marks the user offline.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isVisible = false;
        AppUtils.getPrefs(GroupChatActivity.this).edit()
                .putBoolean("groupchatscreen", false).apply();
        updateOnlineStatus(false);
    }

    /**
     * Sets the visibility flag and the stored screen flag to true and marks the user online.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isVisible = true;
        AppUtils.getPrefs(GroupChatActivity.this).edit()
                .putBoolean("groupchatscreen", true).apply();
        updateOnlineStatus(true);
    }

    @Override
    protected void onDestroy() {
        // Only a listener that was actually registered is removed; when no user was signed in,
        // both the listener and the query are null.
        if (messagesListener != null) {
            messagesQuery.removeEventListener(messagesListener);
        }
        super.onDestroy();
    }

    /**
     * Attaches the adapter before loadMessages registers its listener, so the first data callback
     * already has a list to update; the ads are set up last.
     */
    @Override
    protected void setupViews() {
        super.setupViews();
        messageList.setHasFixedSize(true);
        messageList.setLayoutManager(new LinearLayoutManager(this));
        messageList.setAdapter(messageAdapter);
        sendButton.setOnClickListener(this);
        loadMessages();
        setupBannerAd();
        setupInterstitialAd();
    }
}
