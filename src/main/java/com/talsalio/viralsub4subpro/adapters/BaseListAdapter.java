/*
 * Gives a RecyclerView adapter base that shows each non-null list item through a holder made by a
 * subclass, and each null entry as a spinning progress bar. getItemViewType maps null to type 1
 * and anything else to type 2. createHolderForViewType builds a ProgressBar holder for type 1, and
 * for other types inflates layoutResId and passes the view to createHolder. onBindViewHolder calls
 * bindItem only for non-null items, so spinner rows are never bound. The list is stored, not
 * copied, so the caller changes it and then notifies the adapter.
 */
package com.talsalio.viralsub4subpro.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import java.util.List;

public abstract class BaseListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected List<T> items;
    protected int layoutResId;
    private boolean enabled = true;
    /**
     * Must equal case 1 in createHolderForViewType, or null rows would be inflated with the item
     * layout and never bound.
     */
    private int extraViewType = 1;

    public BaseListAdapter(List<T> items, int layoutResId) {
        init(items, layoutResId);
    }

    private void init(List<T> items, int layoutResId) {
        this.items = items;
        this.layoutResId = layoutResId;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so items.get is never reached through the RecyclerView.
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // For items [a, null], position 0 gives 2 and position 1 gives 1.
        return items.get(position) == null ? extraViewType : 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolderForViewType(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItem(position) != null) {
            bindItem(holder, getItem(position));
        }
    }

    protected abstract RecyclerView.ViewHolder createHolder(View view);

    protected abstract void bindItem(RecyclerView.ViewHolder holder, T t);

    /**
     * Type 2, and any other value besides 1, falls to the default branch and gets the subclass's
     * row layout.
     */
    protected RecyclerView.ViewHolder createHolderForViewType(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                ProgressBar progressBar = new ProgressBar(parent.getContext());
                progressBar.setIndeterminate(true);
                return new ProgressViewHolder(progressBar);

            default:
                return createHolder(LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false));
        }
    }

    protected T getItem(int position) {
        return items.get(position);
    }

    private class ProgressViewHolder extends RecyclerView.ViewHolder {
        ProgressViewHolder(View view) {
            super(view);
        }
    }


}
