/*
 * Shows a one-to-one chat backed by Firebase Realtime Database. setupViews reads the ChatRoom
 * passed in the intent under chat_room_key, stores the receiver and room ids, and starts two live
 * listeners: one on the receiver's user record for the name and status header, and one on the
 * room's messages. Tapping send builds a message map and writes it under a push key; on success it
 * updates both users' chat-room entries with the text and an unread flag. onResume and onPause
 * write this user's online state, onDestroy detaches both listeners, and banner and interstitial
 * ads load after the views are set.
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
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.talsalio.viralsub4subpro.R;
import com.talsalio.viralsub4subpro.adapters.PrivateChatAdapter;
import com.talsalio.viralsub4subpro.modals.ChatMessage;
import com.talsalio.viralsub4subpro.modals.ChatRoom;
import com.talsalio.viralsub4subpro.modals.ViralUser;
import com.talsalio.viralsub4subpro.utils.AppUtils;
import com.talsalio.viralsub4subpro.utils.ChatKeys;
import com.talsalio.viralsub4subpro.utils.DatabasePaths;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static android.text.format.DateUtils.MINUTE_IN_MILLIS;

public class PrivateChatActivity extends BaseActivity implements View.OnClickListener {
    /**
     * chatRoomId starts null and is set from the intent in setupViews; sendMessage writes nothing
     * while it is still null.
     */
    private String receiverUserId,chatRoomId=null;
    private List<ChatMessage> messages;
    private RecyclerView messagesRecycler;
    private PrivateChatAdapter messageAdapter;
    private AppCompatEditText messageInput;
    private FloatingActionButton sendButton;
    private AlertDialog loadingDialog;
    private TextView nameView,statusView;
    private InterstitialAd interstitialAd;
    /**
     * Set in onResume and cleared in onPause; the delayed interstitial is shown only while it is
     * true.
     */
    private boolean isForeground=false;
    /**
     * Each reference is kept next to its listener so onDestroy can detach the listener from the
     * same reference it was added to.
     */
    private DatabaseReference receiverRef,chatRef;
    private ValueEventListener receiverListener,chatListener;


    /**
     * Being private, this does not override BaseActivity's own setupToolbar, which still runs
     * first with the fixed title. This one is called from setupViews and fills the custom name and
     * status views. It fires on every change to the receiver's record, so the header follows their
     * state live.
     */
    private void setupToolbar(final String receiverId) {
        receiverRef = FirebaseDatabase.getInstance()
                .getReference()
                .child(DatabasePaths.getViralUserPath(receiverId));
        receiverListener = receiverRef.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot != null) {
                            ViralUser receiverUser = dataSnapshot.getValue(ViralUser.class);

                            // A missing user record comes back as null, which gives the generic
                            // title and a blank status.
                            if (receiverUser == null) {
                                nameView.setText("Private chat");
                                statusView.setText("");
                            } else {
                                nameView.setText(receiverUser.getUserName());
                                if (receiverUser.isOnline()) {
                                    statusView.setText("Online");
                                } else {
                                    // Formats lastActiveOn relative to now with minute resolution,
                                    // so a timestamp five minutes old shows as "Last Seen 5
                                    // minutes ago".
                                    String niceString = (String) DateUtils.getRelativeTimeSpanString(receiverUser.getLastActiveOn(), System.currentTimeMillis(), MINUTE_IN_MILLIS);
                                    if (!TextUtils.isEmpty(niceString)) {
                                        statusView.setText("Last Seen " + niceString);

                                    } else {
                                        statusView.setText("");
                                        Log.d("Adapter ", "niceString null or empty");
                                    }
                                }
                            }

                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

    }

    /**
     * Expects chatMap to already hold the text, sender id, name and timestamp from onClick; this
     * adds the generated key. message is passed separately because it becomes the preview text in
     * both room entries.
     */
    private void sendMessage(final String message,Map<String, Object> chatMap, final FirebaseUser firebaseUser ){
        if (chatRoomId != null){
            // push() only generates a unique key locally, and nothing is written until setValue
            // below. The key is also stored inside the message, so each message carries its own
            // id.
            String pushKey = FirebaseDatabase.getInstance().getReference()
                    .child(DatabasePaths.getPrivateChatPath(chatRoomId))
                    .push().getKey();
            chatMap.put(ChatKeys.MessageFields.KEY_MESSAGE_KEY, pushKey);
            FirebaseDatabase.getInstance().getReference()
                    .child(DatabasePaths.getPrivateChatPath(chatRoomId))
                    .child(pushKey)
                    .setValue(chatMap)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            if (task.isSuccessful()) {
                                Log.d("PrivateChatActivity", "sent");
                                // The input is cleared only after the write succeeds, so a failed
                                // send keeps the typed text.
                                messageInput.setText("");
                                /*send true flag to indicate messages from receiver are unread*/
                                Map<String, Object> myRoom = new HashMap<>();
                                myRoom.put("featureMessage",message);
                                myRoom.put("unRead",true);

                                // The receiver's entry gets unRead true so their room list flags
                                // the new message. The sender's entry below gets false because the
                                // sender has just seen it.
                                FirebaseDatabase.getInstance().getReference()
                                        .child(DatabasePaths.getMyChatRoomsPath(receiverUserId))
                                        .child(chatRoomId)
                                        .updateChildren(myRoom);


                                //add to my room availabe
                                Map<String, Object> room = new HashMap<>();
                                room.put("featureMessage",message);
                                room.put("unRead",false);

                                FirebaseDatabase.getInstance().getReference()
                                        .child(DatabasePaths.getMyChatRoomsPath(firebaseUser.getUid()))
                                        .child(chatRoomId)
                                        .updateChildren(room);
                            } else {
                                Log.d("PrivateChatActivity", "msg sent failed: ");
                            }
                        }
                    });
        }
    }

    /**
     * The value listener covers the whole room, so every change redelivers all messages and the
     * list is rebuilt rather than appended. The dialog shown here is dismissed on the first
     * delivery or on cancellation.
     */
    private void loadMessages(String chatRoomId) {
        final FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser != null) {
            loadingDialog.show();
            chatRef = FirebaseDatabase.getInstance().getReference().child(DatabasePaths.getPrivateChatPath(chatRoomId));
            chatListener = chatRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    loadingDialog.dismiss();
                    if (dataSnapshot != null) {

                        // messages is the same list object given to the adapter in initViews, so
                        // it is cleared and refilled in place. Assigning a new list would leave
                        // the adapter showing the old one.
                        if (messages == null) {
                            messages = new ArrayList<>();
                        } else {
                            //clearn chat adapter
                            messages.clear();
                        }
                        for (DataSnapshot child : dataSnapshot.getChildren()) {
                            if (child != null) {
                                ChatMessage message = child.getValue(ChatMessage.class);
                                if (message != null) {
                                    // Each message records whether the signed-in user wrote it, by
                                    // comparing senderId with the current uid.
                                    if (message.getSenderId().equals(firebaseUser.getUid())) {
                                        message.setSender(true);
                                    } else {
                                        message.setSender(false);
                                    }
                                    messages.add(message);
                                }
                            }
                        }
                        messageAdapter.notifyDataSetChanged();
                        // Every delivery resets this user's unread flag for the room. That
                        // includes one caused by their own send or by a new incoming message while
                        // the screen is open.
                        markAsRead(firebaseUser.getUid());
                        // Jumps to the newest message; the guard avoids position -1 when the room
                        // is empty.
                        if (!messages.isEmpty()) {
                            messagesRecycler.scrollToPosition(messages.size() - 1);
                        }

                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Log.d("PrivateChatActivity", databaseError.toString());
                    loadingDialog.dismiss();
                }
            });
        }
    }

    /**
     * Writes lastActiveOn and isOnline to the signed-in user's record, the same record type that
     * setupToolbar reads for the other participant. updateChildren leaves the other fields of the
     * record untouched.
     */
    private void setOnlineStatus(boolean isOnline) {
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser != null) {
            Map<String, Object> userStatusData = new HashMap<>();
            userStatusData.put("lastActiveOn", System.currentTimeMillis());
            userStatusData.put("isOnline", isOnline);

            FirebaseDatabase.getInstance().getReference().child(DatabasePaths.getViralUserPath(firebaseUser.getUid()))
                    .updateChildren(userStatusData);
        }
    }

    /**
     * Only unRead is changed; featureMessage and any other fields of the room entry stay as they
     * are.
     */
    private void markAsRead(String userId){
        Map<String, Object> myRoom = new HashMap<>();
        myRoom.put("unRead",false);
        FirebaseDatabase.getInstance().getReference()
                .child(DatabasePaths.getMyChatRoomsPath(userId))
                .child(chatRoomId)
                .updateChildren(myRoom);

    }

    /**
     * Loads one interstitial now. When it loads, it is shown 20 seconds later if the screen is
     * still in front, and closing it requests the next one, so ads keep repeating while the user
     * stays. The builder is final so both callbacks can build fresh requests from it.
     */
    private void setupInterstitialAd(){
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        final AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        interstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Show the ad after a delay if the activity is still in the foreground
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Prevents the ad from appearing over another screen if the user left
                        // during the 20-second wait.
                        if (isForeground && interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        }
                    }
                }, 20000); // show after a gap of 20 seconds

            }
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                interstitialAd.loadAd(adRequestBuilder.build());
            }
        });

        interstitialAd.loadAd(adRequestBuilder.build());

    }

    /**
     * Called when leaving the activity
     */
    @Override
    protected void onPause() {
        // Each time the user leaves, they are marked offline with a fresh lastActiveOn; onResume
        // marks them online again.
        isForeground = false;
        super.onPause();
        setOnlineStatus(false);
    }

    /**
     * Called when returning to the activity
     */
    @Override
    protected void onResume() {
        isForeground = true;
        super.onResume();
        setOnlineStatus(true);
    }

    @Override
    protected void onDestroy() {
        // A listener is non-null only if setupViews found a chat room (and, for the chat listener,
        // a signed-in user), so the checks skip the cases where a listener was never added.
        // Detaching stops callbacks from reaching the views of a destroyed activity.
        if (receiverListener != null) {
            receiverRef.removeEventListener(receiverListener);
        }
        if (chatListener != null) {
            chatRef.removeEventListener(chatListener);
        }
        super.onDestroy();
    }

    /**
     * Requires an AdView with id adView in the layout; it is made visible before the request is
     * sent.
     */
    private void setupBannerAd(){
        AdView adView = (AdView) findViewById(R.id.adView);
        adView.setVisibility(View.VISIBLE);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_private_chat;
    }

    @Override
    protected String getToolbarTitle() {
        return "Private Chat";
    }

    /**
     * Creates the message list and passes it to the adapter before setupViews attaches the
     * adapter. The loading dialog is not cancelable, so only the message listener can dismiss it.
     */
    @Override
    protected void initViews() {
        super.initViews();
        messagesRecycler = (RecyclerView) findViewById(R.id.rv_msgs);
        messages = new ArrayList<>();
        messageAdapter = new PrivateChatAdapter(messages);

        messageInput = (AppCompatEditText) findViewById(R.id.et_msg);
        sendButton = (FloatingActionButton) findViewById(R.id.im_send_msg);
        nameView = (TextView)findViewById(R.id.tv_name);
        statusView = (TextView)findViewById(R.id.tv_onl_status);
        loadingDialog = new AlertDialog.Builder(this)
                .setMessage("Fetchings messages...please wait")
                .setCancelable(false).create();
    }

    /**
     * Finishes only when the clicked view is the back-arrow image.
     */
    public void onBackArrowClicked(View view) {
        if(view.getId() == R.id.im_back_arrow){
            finish();
        }
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        messagesRecycler.setHasFixedSize(true);
        messagesRecycler.setLayoutManager(new LinearLayoutManager(this));
        messagesRecycler.setAdapter(messageAdapter);
        sendButton.setOnClickListener(this);
        // A missing intent or chat room ends the screen. The ids are copied into fields before the
        // listeners start so that sendMessage and markAsRead can use them.
        Intent intent = getIntent();
        if (intent == null){
            finish();
        }else {
            ChatRoom chatRoom = (ChatRoom) intent.getSerializableExtra("chat_room_key");
            if (chatRoom == null){
                finish();
            }else {
                receiverUserId =  chatRoom.getReceiverUserId();
                chatRoomId = chatRoom.getChatRoomId();
                setupToolbar(chatRoom.getReceiverUserId());
                loadMessages(chatRoom.getChatRoomId());
            }
        }
        setupBannerAd();
        setupInterstitialAd();
    }

    @Override
    public void onClick(View v) {
        // Checks run in order: network, then non-empty text, then a signed-in user. Any failure
        // sends nothing, and only the network case tells the user.
        if (v.getId() == R.id.im_send_msg){

            if (!AppUtils.isNetworkAvailable(this)) {
                Toast.makeText(this, "Check your Internet connection!", Toast.LENGTH_LONG).show();
                return;
            }
            if (!TextUtils.isEmpty(messageInput.getText().toString())){
                FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
                if (firebaseUser != null ){
                    Map<String,Object> chatMap = new HashMap<>();
                    chatMap.put(ChatKeys.MessageFields.KEY_MESSAGE,messageInput.getText().toString());
                    chatMap.put(ChatKeys.MessageFields.KEY_SENDER_ID, firebaseUser.getUid());
                    chatMap.put(ChatKeys.MessageFields.KEY_SENDER_NAME, firebaseUser.getDisplayName());
                    // ServerValue.TIMESTAMP is replaced with the database server's clock on write,
                    // so message times do not depend on the device clock.
                    chatMap.put(ChatKeys.MessageFields.KEY_TIMESTAMP, ServerValue.TIMESTAMP);

                    sendMessage(messageInput.getText().toString(),chatMap,firebaseUser);
                }
            }

        }
    }


}
