package com.prisario.music.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import media.music.musicplayer.mp3player.R;

/**
 * Adapter over a list shown in item_data_folder rows (title, subtitle and an action text); the
 * screen says how a row is set up once and how an item is shown in it.
 */
abstract class FolderRowAdapter<T> extends RecyclerView.Adapter<FolderRowAdapter.RowHolder<T>> {
    private final LayoutInflater inflater;
    private final List<T> items;

    FolderRowAdapter(LayoutInflater inflater, List<T> items) {
        this.inflater = inflater;
        this.items = items;
    }

    /** Called once for each new row, to set up its views and listeners. */
    abstract void onRowCreated(RowHolder<T> holder);

    /** Shows the item in the row. */
    abstract void onBindRow(RowHolder<T> holder, T item);

    @Override
    public RowHolder<T> onCreateViewHolder(ViewGroup parent, int viewType) {
        RowHolder<T> holder = new RowHolder<>(inflater.inflate(R.layout.item_data_folder, parent, false));
        onRowCreated(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(RowHolder<T> holder, int position) {
        T item = items.get(position);
        holder.item = item;
        onBindRow(holder, item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class RowHolder<T> extends RecyclerView.ViewHolder {
        final TextView titleView;
        final TextView subtitleView;
        final TextView actionView;
        T item;

        RowHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.data_item_title);
            subtitleView = itemView.findViewById(R.id.data_item_subtitle);
            actionView = itemView.findViewById(R.id.data_item_action);
        }
    }
}
