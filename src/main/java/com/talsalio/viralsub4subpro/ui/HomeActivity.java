/*
 * Runs the home screen: it shows a live list of the signed-in user's private chat rooms, newest
 * first, and opens a private chat when one is tapped. loadChatRooms registers a listener in
 * setupViews that rebuilds the shared room list on each change and switches between the list and
 * an empty-state logo, until onDestroy removes it. A button leads to the group chat and a menu
 * item to settings, both only when the network is available or, for settings, directly. onResume
 * and onPause write the user's online status and flip the visibility flag that gates the repeating
 * interstitial ad.
 */
package com.talsalio.viralsub4subpro.ui;

import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.talsalio.viralsub4subpro.R;
import com.talsalio.viralsub4subpro.adapters.ChatRoomAdapter;
import com.talsalio.viralsub4subpro.utils.AppUtils;
import com.talsalio.viralsub4subpro.utils.DatabasePaths;
import com.talsalio.viralsub4subpro.modals.ChatRoom;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered as the click listener for the get-subs button and as the adapter's room-click
 * listener.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener, ChatRoomAdapter.OnRoomClickListener {
    private RecyclerView roomsList;
    /**
     * Created in initViews and handed to ChatRoomAdapter; loadChatRooms clears and refills this
     * same instance, so notifyDataSetChanged refers to the list the adapter was built with.
     */
    private List<ChatRoom> chatRooms;
    private ChatRoomAdapter roomsAdapter;

    private InterstitialAd interstitialAd;
    /**
     * Kept with roomsListener so onDestroy can detach the listener; both stay null when no user
     * was signed in.
     */
    private Query roomsQuery;
    private ValueEventListener roomsListener;

    /**
     * Passed to ChatRoomAdapter so taps on a room arrive in onRoomClicked.
     */
    ChatRoomAdapter.OnRoomClickListener adapterListener = this;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    protected String getToolbarTitle() {
        return "Viral Sub4Sub Pro";
    }

    /**
     * Writes only the two status fields with updateChildren, leaving the rest of the user's node
     * unchanged; lastActiveOn uses the device clock.
     */
    private void updateOnlineStatus(boolean status) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            Map<String, Object> userStatusData = new HashMap<>();
            userStatusData.put("lastActiveOn", System.currentTimeMillis());
            userStatusData.put("isOnline", status);
            FirebaseDatabase.getInstance().getReference().child(DatabasePaths.getViralUserPath(user.getUid()))
                    .updateChildren(userStatusData);
        }

    }

    /**
     * Swaps the room list for the logo when the user has no rooms; hideEmptyState reverses it.
     */
    private void showEmptyState() {
        roomsList.setVisibility(View.GONE);
        findViewById(R.id.im_logo).setVisibility(View.VISIBLE);
    }

    private void hideEmptyState() {
        roomsList.setVisibility(View.VISIBLE);
        findViewById(R.id.im_logo).setVisibility(View.GONE);
    }

    /**
     * Registers a persistent listener on the current user's rooms, so the list is rebuilt on every
     * change until onDestroy removes it. The rooms are ordered by the negated timestamp written
     * when a room is created, which puts the newest first. Nothing loads when no user is signed in.
     */
    private void loadChatRooms() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            // Rooms store a negated creation time, so ascending order puts the newest first: a
            // room at -2000 sorts before one at -1000.
            roomsQuery = FirebaseDatabase.getInstance().getReference().child(DatabasePaths.getMyChatRoomsPath(user.getUid()))
                    .orderByChild("timestamp");
            roomsListener = roomsQuery.addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (dataSnapshot != null) {
                                if (chatRooms == null) {
                                    chatRooms = new ArrayList<>();
                                } else {
                                    chatRooms.clear();
                                }

                                for (DataSnapshot next : dataSnapshot.getChildren()) {
                                    if (next != null) {
                                        ChatRoom chatRoom = next.getValue(ChatRoom.class);
                                        if (chatRoom != null) {
                                            chatRooms.add(chatRoom);
                                        }
                                    }
                                }

                                // Checked on every update, so the logo appears when the last room
                                // goes away and disappears when the first one arrives.
                                if (chatRooms.isEmpty()) {
                                    showEmptyState();
                                } else {
                                    hideEmptyState();
                                }
                                roomsAdapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            Log.d("HomeActivity", "error while fetching my chatrooms " + databaseError.toString());
                        }
                    });
        }
    }

    /**
     * Each load posts a delayed show, and each close loads again, which posts the next show.
     */
    private void setupInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_HOME_INTERSTITIAL_AD_UNIT_ID");
        final AdRequest.Builder request = new AdRequest.Builder();
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                // Waits 20000 ms, 20 seconds; the visibility check runs when the delay ends, so
                // nothing is shown if the screen was paused meanwhile.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isVisible) {
                            if (interstitialAd.isLoaded()) {
                                interstitialAd.show();
                            }
                        }
                    }
                }, 20000);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Reloading after a close makes onAdLoaded fire again and schedule the next show.
                interstitialAd.loadAd(request.build());
            }
        });
        interstitialAd.loadAd(request.build());
    }

    private void setupBannerAd() {
        AdView bannerAd = (AdView) findViewById(R.id.adView);
        bannerAd.setVisibility(View.VISIBLE);
        bannerAd.loadAd(new AdRequest.Builder().build());

    }

    /**
     * The tapped room is already a full ChatRoom from the list, so it is passed straight to
     * PrivateChatActivity without another database read.
     */
    @Override
    public void onRoomClicked(ChatRoom chatRoom) {
        if (!AppUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, "Check your Internet connection!", Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(this, PrivateChatActivity.class);
        intent.putExtra("chat_room_key", chatRoom);
        startActivity(intent);
    }

    /**
     * Finds the views and creates the list and adapter; setupViews uses these fields, so it must
     * come after this.
     */
    @Override
    protected void initViews() {
        super.initViews();
        findViewById(R.id.btn_get_subs).setOnClickListener(this);
        roomsList = (RecyclerView) findViewById(R.id.rv_private_chat_rooms);
        chatRooms = new ArrayList<>();
        roomsAdapter = new ChatRoomAdapter(chatRooms, adapterListener);
    }

    @Override
    public void onClick(final View view) {
        // Opens the group chat only when the network is available; otherwise a toast is shown.
        if (view.getId() == R.id.btn_get_subs) {
            if (!AppUtils.isNetworkAvailable(this)) {
                Toast.makeText(this, "Check your Internet connection!", Toast.LENGTH_LONG).show();
                return;
            }
            startActivity(new Intent(HomeActivity.this, GroupChatActivity.class));

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.settings_menu_item) {
            startActivity(new Intent(this, SettingsActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears the visibility flag so a pending interstitial is not shown, and marks the user
     * offline.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isVisible = false;
        updateOnlineStatus(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateOnlineStatus(true);
        isVisible = true;
    }

    /**
     * Read by the delayed ad task; true only between onResume and onPause.
     */
    private boolean isVisible = false;

    @Override
    protected void onDestroy() {
        // Only a registered listener is removed; with no signed-in user both the listener and the
        // query stay null.
        if (roomsListener != null) {
            roomsQuery.removeEventListener(roomsListener);
        }
        super.onDestroy();
    }

    /**
     * Sets the adapter before loadChatRooms registers its listener, so the first update has a list
     * to refresh; the ads are set up last.
     */
    @Override
    protected void setupViews() {
        super.setupViews();
        roomsList.setHasFixedSize(true);
        roomsList.setLayoutManager(new LinearLayoutManager(this));
        roomsList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        roomsList.setAdapter(roomsAdapter);
        loadChatRooms();
        setupBannerAd();
        setupInterstitialAd();
    }
}
