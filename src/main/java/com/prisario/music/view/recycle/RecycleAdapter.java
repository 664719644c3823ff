/*
 * Passes each of RecyclerView's three adapter calls straight to an abstract hook: the item count
 * to getDataCount, holder creation to createDataHolder and binding to bindDataHolder. All three
 * share the RecycleViewHolder type.
 */
package com.prisario.music.view.recycle;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView adapter template: subclasses give the data count and create and bind their
 * holders.
 */
public abstract class RecycleAdapter extends RecyclerView.Adapter<RecycleAdapter.RecycleViewHolder> {

    public abstract int getDataCount();

    public abstract RecycleViewHolder createDataHolder(ViewGroup parent, int viewType);

    public abstract void bindDataHolder(RecycleViewHolder holder, int position);

    @Override
    public int getItemCount() {
        // The count is passed as is, so the positions bindDataHolder receives run from 0 to
        // getDataCount() - 1.
        return getDataCount();
    }

    @Override
    public RecycleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDataHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecycleViewHolder holder, int position) {
        bindDataHolder(holder, position);
    }

    public static class RecycleViewHolder extends RecyclerView.ViewHolder {
        public RecycleViewHolder(View itemView) {
            super(itemView);
        }
    }
}
