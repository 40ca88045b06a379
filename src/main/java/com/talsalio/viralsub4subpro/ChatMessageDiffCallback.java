/*
 * Compares an old and a new list of chat messages so that DiffUtil can work out the changes
 * between them. Items match by sender id, and their contents match by message text.
 */
package com.talsalio.viralsub4subpro;

import android.support.v7.util.DiffUtil;

import com.talsalio.viralsub4subpro.modals.ChatMessage;

import java.util.List;

/**
 * Diffs chat messages. A null list counts as empty in getOldListSize() and getNewListSize().
 */
public class ChatMessageDiffCallback extends DiffUtil.Callback {
    private final List<ChatMessage> newList;
    private final List<ChatMessage> oldList;

    public ChatMessageDiffCallback(List<ChatMessage> oldList, List<ChatMessage> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        return this.oldList != null ? this.oldList.size() : 0;
    }

    @Override
    public int getNewListSize() {
        return this.newList != null ? this.newList.size() : 0;
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Two messages count as the same item when their sender ids are equal, so any two messages
        // from one sender match here and only areContentsTheSame tells them apart.
        return this.oldList.get(oldItemPosition).getSenderId().equals(this.newList.get(newItemPosition).getSenderId());
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return this.oldList.get(oldItemPosition).getMessage().equals(this.newList.get(newItemPosition).getMessage());
    }

    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        // Delegates to DiffUtil's default, which returns null, so a changed item gets a full
        // rebind rather than a partial update.
        return super.getChangePayload(oldItemPosition, newItemPosition);
    }
}
