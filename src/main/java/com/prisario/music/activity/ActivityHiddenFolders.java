/*
 * Lists the music sets the database returns for -14 as folder rows, each with its song count and
 * full path, and offers an unhide action per row. initView builds the adapter over the shared
 * folders list and calls loadData; the loadInBackground result then reaches onDataLoaded, which
 * refills the list. Unhiding writes to the database on a new thread. Then, on the main thread, it
 * tells the player the music list changed and reloads through the same path.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.common.MusicSetUtil;
import data.MusicDatabase;
import media.music.musicplayer.mp3player.R;
import player.PlayerManager;

/**
 * The folders left out of the library, each with its song count; a folder can be shown in the
 * library again.
 */
public class ActivityHiddenFolders extends BaseActivity {

    private final List<MusicSet> folders = new ArrayList<>();
    private FolderRowAdapter<MusicSet> adapter;
    private TextView emptyView;

    /**
     * FLAG_ACTIVITY_NEW_TASK is added only for a non-Activity context, since Android requires a
     * new task when starting an activity from one.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ActivityHiddenFolders.class);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_data_toolbar_list;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        Toolbar toolbar = rootView.findViewById(R.id.data_toolbar);
        toolbar.setTitle(R.string.hidden_folders);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        emptyView = rootView.findViewById(R.id.data_empty);
        emptyView.setText(R.string.data_no_hidden_folders);
        RecyclerView recyclerView = rootView.findViewById(R.id.data_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FolderRowAdapter<MusicSet>(getLayoutInflater(), folders) {
            @Override
            void onRowCreated(RowHolder<MusicSet> holder) {
                holder.actionView.setVisibility(View.VISIBLE);
                holder.actionView.setText(R.string.data_unhide);
                holder.actionView.setOnClickListener(v -> unhide(holder.item));
            }

            @Override
            void onBindRow(RowHolder<MusicSet> holder, MusicSet folder) {
                // The set name is a folder path: the title shows only its last segment, e.g.
                // /sdcard/Music/Rock gives Rock, and the subtitle repeats the full path after the
                // count.
                holder.titleView.setText(new File(folder.getName()).getName());
                holder.subtitleView.setText(MusicSetUtil.formatSongCount(folder.getMusicCount()) + " | " + folder.getName());
            }
        };
        recyclerView.setAdapter(adapter);
        loadData();
    }

    @Override
    protected Object loadInBackground(Object param) {
        return MusicDatabase.getInstance().getMusicSets(-14);
    }

    @Override
    protected void onDataLoaded(Object param, Object result) {
        // The list is replaced wholesale, and the empty message is shown or hidden from the new
        // size.
        folders.clear();
        folders.addAll((List<MusicSet>) result);
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(folders.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void unhide(final MusicSet folder) {
        new Thread(() -> {
            MusicDatabase.getInstance().setFolderHidden(folder, false);
            runOnUiThread(() -> {
                PlayerManager.getInstance().notifyMusicListChanged();
                reloadData();
            });
        }).start();
    }
}
