/*
 * A one-folder-at-a-time file browser for choosing a song's lyric file. The current folder lives
 * in directory. A tap on a folder or the back key changes it and calls reloadData, which lists it
 * again through loadInBackground and onDataLoaded. The entries list keeps the File behind each
 * shown row by position. Browsing starts in the song's own folder, falling back to external
 * storage when the song has no path or that folder is not a directory.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;


import com.prisario.music.entity.LyricFile;
import com.prisario.music.entity.Music;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.dialog.LyricFileDialog;
import app.lyric.LyricFiles;
import media.music.musicplayer.mp3player.R;

/**
 * Browses the device's folders for lyric files (.lrc, .txt). A tap on a file uses it for the
 * song; a long press opens its rename and delete dialog.
 */
public class ActivityLrcBrowser extends ListScreenActivity {
    private Music music;
    private File directory;
    private TextView pathView;
    private final List<File> entries = new ArrayList<>();

    public static void open(Activity activity, Music music) {
        Intent intent = new Intent(activity, ActivityLrcBrowser.class);
        intent.putExtra("music", music);
        activity.startActivity(intent);
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void initView(View view, Bundle savedInstanceState) {
        // May be null when the intent carries no song; the start folder then falls back below.
        music = getIntent().getParcelableExtra("music");
        initListScreen(view, R.string.player_lyric_browse, R.string.player_lyric_none_found);
        pathView = view.findViewById(R.id.player_path);
        pathView.setVisibility(View.VISIBLE);
        listView.setOnItemClickListener((parent, itemView, position, id) -> {
            File file = entries.get(position);
            if (file.isDirectory()) {
                directory = file;
                reloadData();
            } else {
                LyricFiles.assign(music, file.getAbsolutePath());
                finish();
            }
        });
        listView.setOnItemLongClickListener((parent, itemView, position, id) -> {
            File file = entries.get(position);
            // Folders have no long-press action; returning false leaves the event unhandled.
            if (file.isDirectory()) {
                return false;
            }
            LyricFileDialog.newInstance(new LyricFile(file)).show(getSupportFragmentManager(), null);
            return true;
        });
        directory = music != null && music.getPath() != null ? new File(music.getPath()).getParentFile() : null;
        if (directory == null || !directory.isDirectory()) {
            directory = Environment.getExternalStorageDirectory();
        }
        reloadData();
    }

    @Override
    protected Object loadInBackground(Object param) {
        List<File> list = new ArrayList<>();
        // listFiles returns null for a folder that cannot be read, which yields an empty list
        // rather than an error.
        File[] children = directory.listFiles();
        if (children != null) {
            // Folders first, then names compared ignoring case, e.g. lyrics/ before a.lrc, and
            // A.lrc before b.lrc.
            Arrays.sort(children, (a, b) -> {
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                return a.getName().compareToIgnoreCase(b.getName());
            });
            for (File child : children) {
                // Names starting with a dot are skipped, folders included.
                if (child.getName().startsWith(".")) {
                    continue;
                }
                if (child.isDirectory() || LyricFiles.isLyricFile(child)) {
                    list.add(child);
                }
            }
        }
        return list;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onDataLoaded(Object param, Object result) {
        entries.clear();
        entries.addAll((List<File>) result);
        List<String> names = new ArrayList<>();
        for (File file : entries) {
            // A trailing slash marks folders in the row text.
            names.add(file.isDirectory() ? file.getName() + "/" : file.getName());
        }
        pathView.setText(directory.getAbsolutePath());
        showRows(names);
    }

    @Override
    public void onBackPressed() {
        File parent = directory.getParentFile();
        // Back climbs only to a parent that can be read and listed; at the top or at an unreadable
        // parent it closes the screen.
        if (parent != null && parent.canRead() && parent.listFiles() != null) {
            directory = parent;
            reloadData();
            return;
        }
        super.onBackPressed();
    }
}
