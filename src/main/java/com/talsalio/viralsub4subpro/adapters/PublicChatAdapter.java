/*
 * Shows the public chat room's messages, with this user's messages on right-hand rows and others
 * on left-hand rows that carry an avatar image. Unlike the private adapter, it keeps its own list.
 * The constructor and updateMessages copy entries into an internal ArrayList, and updateMessages
 * uses DiffUtil with ChatMessageDiffCallback so that only changed rows are dispatched. A tap on a
 * received message's avatar passes that message to the OnMessageClickListener.
 */
package com.talsalio.viralsub4subpro.adapters;

import android.support.v7.util.DiffUtil;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talsalio.viralsub4subpro.ChatMessageDiffCallback;
import com.talsalio.viralsub4subpro.R;
import com.talsalio.viralsub4subpro.modals.ChatMessage;

import java.util.ArrayList;
import java.util.List;

public class PublicChatAdapter extends RecyclerView.Adapter {
    /**
     * Owned by the adapter. Caller lists are copied in, never held, so later changes to them show
     * only after updateMessages.
     */
    private List<ChatMessage> messages = new ArrayList<>();
    private OnMessageClickListener listener;

    public PublicChatAdapter(List<ChatMessage> messages, OnMessageClickListener listener) {
        // Throws if the given list is null. Only the references are copied, so the message objects
        // themselves are shared with the caller.
        this.messages.addAll(messages);
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // messages is assigned once and never set to null, so this is always its size.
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
                holder = new ReceivedViewHolder(inflater.inflate(R.layout.row_public_chat_left, parent, false));
                break;

            default: // sent messages by me
                holder = new SentViewHolder(inflater.inflate(R.layout.row_public_chat_right, parent, false));
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


        switch (getItemViewType(position)) {
            case 0:
                ReceivedViewHolder receivedViewHolder = (ReceivedViewHolder) holder;

                if (receivedViewHolder != null) {
                    ChatMessage message = messages.get(position);
                    if (message != null) {
                        // The stored timestamp is taken as epoch milliseconds and shown relative
                        // to the clock at bind time, with minutes as the finest unit. For example,
                        // a message three hours old reads as 3 hours ago.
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


    public void updateMessages(List<ChatMessage> messages) {

        // The diff is computed against the old contents before they are replaced, because clearing
        // first would compare the new list with itself. If old is [a, b], new is [a, b, c] and the
        // callback matches a and b as the same items, the result is a single insert at position 2.
        final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new ChatMessageDiffCallback(this.messages, messages));
        this.messages.clear();
        this.messages.addAll(messages);

        // Updates are sent after the list is replaced, so the RecyclerView reads the new contents
        // when it rebinds the changed rows.
        diffResult.dispatchUpdatesTo(this);
    }

    public interface OnMessageClickListener {
        public void onMessageClicked(ChatMessage message);
    }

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
        /**
         * Only received rows have an avatar, and it is the only click target in this adapter.
         */
        AppCompatImageView avatarImage;
        TextView senderNameView;
        TextView messageView;

        public ReceivedViewHolder(View v) {
            super(v);
            timestampView = (TextView) v.findViewById(R.id.tv_timestamp);
            avatarImage = (AppCompatImageView) v.findViewById(R.id.im_private_chat);
            senderNameView = (TextView) v.findViewById(R.id.tv_sender_name);
            messageView = (TextView) v.findViewById(R.id.tv_msg);

            // The listener is not null-checked, so the adapter must be constructed with one.
            avatarImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A row being updated or removed has no position, and the tap is ignored.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onMessageClicked(messages.get(getAdapterPosition()));
                    }
                }
            });
        }

    }
}
