/*
 * Lists chat rooms, one row per room showing the receiver's name and a featured message, and
 * reports a tap on a row to an OnRoomClickListener. It builds on BaseListAdapter, which inflates
 * row_private_chat_room and calls bindItem for non-null rooms. The same list is kept both as the
 * inherited items and as rooms, which the click handler reads.
 */
package com.talsalio.viralsub4subpro.adapters;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.talsalio.viralsub4subpro.R;
import com.talsalio.viralsub4subpro.modals.ChatRoom;

import java.util.Collections;
import java.util.List;

public class ChatRoomAdapter extends BaseListAdapter<ChatRoom> {

    /**
     * The empty default is replaced in the constructor, so rooms and items are one list object and
     * a tapped position is resolved against the list that was bound.
     */
    List<ChatRoom> rooms = Collections.emptyList();
    OnRoomClickListener listener;

    public ChatRoomAdapter(List<ChatRoom> rooms, OnRoomClickListener listener) {
        super(rooms, R.layout.row_private_chat_room);
        this.rooms = rooms;
        this.listener = listener;
    }

    public interface OnRoomClickListener {
        public void onRoomClicked(ChatRoom room);
    }

    @Override
    protected RecyclerView.ViewHolder createHolder(View view) {
        return new ChatRoomViewHolder(view);
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, ChatRoom room) {
        ChatRoomViewHolder roomViewHolder = (ChatRoomViewHolder) holder;
        if (roomViewHolder != null) {
            if (room != null) {

                roomViewHolder.nameText.setText(room.getReceiverName());
                roomViewHolder.featuredMsgText.setText(room.getFeatureMessage());
                // Unread rooms show the featured message in dark blue and read ones in black. Both
                // branches set the colour because holders are reused, and a recycled row would
                // otherwise keep the previous room's colour.
                if (room.isUnRead()) {
                    roomViewHolder.featuredMsgText.setTextColor(ContextCompat.getColor(roomViewHolder.featuredMsgText.getContext(), android.R.color.holo_blue_dark));
                } else {
                    roomViewHolder.featuredMsgText.setTextColor(ContextCompat.getColor(roomViewHolder.featuredMsgText.getContext(), android.R.color.black));
                }
            }
        }
    }

    public class ChatRoomViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        TextView featuredMsgText;

        public ChatRoomViewHolder(View v) {
            super(v);
            nameText = (TextView) v.findViewById(R.id.tv_name);
            featuredMsgText = (TextView) v.findViewById(R.id.tv_featured_msg);

            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The listener is not null-checked, so the adapter must be constructed with
                    // one.
                    // A row being updated or removed has no position, and the tap is ignored.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onRoomClicked(rooms.get(getAdapterPosition()));
                    }
                }
            });

        }

    }
}
