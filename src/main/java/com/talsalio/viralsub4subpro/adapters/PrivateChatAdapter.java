/*
 * Shows a private conversation as a list of chat messages. Messages flagged as sent by this user
 * go on a right-hand row layout and the others on a left-hand one. getItemViewType turns isSender
 * into type 1 or 0, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills
 * the timestamp, sender name and text. The list is stored, not copied, so the caller changes it
 * and then notifies the adapter.
 */
package com.talsalio.viralsub4subpro.adapters;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talsalio.viralsub4subpro.R;
import com.talsalio.viralsub4subpro.modals.ChatMessage;

import java.util.Collections;
import java.util.List;

public class PrivateChatAdapter extends RecyclerView.Adapter {

    /**
     * Replaced by the constructor argument; if that is null, getItemCount reports no rows.
     */
    private List<ChatMessage> messages = Collections.emptyList();

    public PrivateChatAdapter(List<ChatMessage> messages) {
        this.messages = messages;
    }

    @Override
    public int getItemCount() {
        return messages != null ? messages.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Each entry must be non-null, since isSender is read without a check.
        return messages.get(position).isSender() ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case 0: // received messages
                holder = new ReceivedViewHolder(inflater.inflate(R.layout.row_private_chat_left, parent, false));
                break;

            // Every type other than 0, which in practice is 1, gets the sent layout.
            default:
                holder = new SentViewHolder(inflater.inflate(R.layout.row_private_chat_right, parent, false));
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


        // The type is worked out again from the message, so the cast below matches the holder
        // built for this position as long as the list and its notifications agree.
        switch (getItemViewType(position)) {
            case 0:
                ReceivedViewHolder receivedViewHolder = (ReceivedViewHolder) holder;

                if (receivedViewHolder != null) {
                    ChatMessage message = messages.get(position);
                    if (message != null) {
                        // The stored timestamp is taken as epoch milliseconds and measured against
                        // the clock at bind time, so a message two hours old reads as 2 hours ago.
                        // With MINUTE_IN_MILLIS as the finest unit, no seconds are shown.
                        String niceString = (String) DateUtils.getRelativeTimeSpanString((long) message.getTimestamp(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS);

                        // If the span is empty the timestamp view is left as it was, and only a
                        // debug line is logged.
                        if (!TextUtils.isEmpty(niceString)) {
                            receivedViewHolder.timestampView.setText(niceString);
                        } else {
                            Log.d("Adapter ", "niceString null or empty");
                        }
                        receivedViewHolder.senderNameView.setText(message.getSenderName());
                        receivedViewHolder.messageView.setText(message.getMessage());

                    }
                }
                break;
            case 1:
                SentViewHolder sentViewHolder = (SentViewHolder) holder;

                if (sentViewHolder != null) {
                    ChatMessage message = messages.get(position);
                    if (message != null) {

                        String niceString = (String) DateUtils.getRelativeTimeSpanString((long) message.getTimestamp(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS);

                        if (!TextUtils.isEmpty(niceString)) {
                            sentViewHolder.timestampView.setText(niceString);
                        } else {
                            Log.d("Adapter ", "niceString null or empty");
                        }

                        sentViewHolder.senderNameView.setText(message.getSenderName());
                        sentViewHolder.messageView.setText(message.getMessage());

                    }
                }
                break;
        }
    }

    /**
     * Holder for messages sent by this user. Its view ids are the same as those of the received
     * layout, so both kinds bind the same three fields.
     */
    public class SentViewHolder extends RecyclerView.ViewHolder {

        TextView timestampView;
        TextView senderNameView;
        TextView messageView;

        public SentViewHolder(View v) {
            super(v);

            senderNameView = (TextView) v.findViewById(R.id.tv_sender_name);
            messageView = (TextView) v.findViewById(R.id.tv_msg);
            timestampView = (TextView) v.findViewById(R.id.tv_timestamp);

        }

    }

    public class ReceivedViewHolder extends RecyclerView.ViewHolder {

        TextView timestampView;
        TextView senderNameView;
        TextView messageView;

        public ReceivedViewHolder(View v) {
            super(v);
            senderNameView = (TextView) v.findViewById(R.id.tv_sender_name);
            messageView = (TextView) v.findViewById(R.id.tv_msg);
            timestampView = (TextView) v.findViewById(R.id.tv_timestamp);

        }

    }
}
