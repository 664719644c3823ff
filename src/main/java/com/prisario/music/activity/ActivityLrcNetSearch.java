/*
 * Runs a lyric search for the text in the search box, starting with the name passed to open, and
 * shows each found File as its name above its folder. loadInBackground returns the search result
 * list, and onDataLoaded keeps it in results by row position. A tap reads that file's text and
 * shows it in the save dialog. Saving goes through ActivityLyricEdit.saveAndFinish, which writes
 * the file and closes this screen.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;


import com.prisario.music.entity.Music;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.dialog.LyricNetSaveDialog;
import app.lyric.loader.LyricLoader;
import media.music.musicplayer.mp3player.R;
import searchserver.LyricSearchServer;

/**
 * Lyric search by name, answered by the lyric search server (its stand-in searches the lyric
 * files on this machine, see LyricSearchServer); a result is shown in the save
 * dialog, which hands the text back to {@link #saveLyric}.
 */
public class ActivityLrcNetSearch extends ListScreenActivity {
    private Music music;
    private EditText searchEdit;
    private final List<File> results = new ArrayList<>();

    public static void open(Activity activity, Music music, String name) {
        Intent intent = new Intent(activity, ActivityLrcNetSearch.class);
        intent.putExtra("music", music);
        intent.putExtra("name", name);
        activity.startActivity(intent);
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        music = getIntent().getParcelableExtra("music");
        initListScreen(view, R.string.player_lrc_search_title, R.string.player_lyric_none_found);
        searchEdit = initSearchEdit(view, R.string.player_lrc_search_hint, getIntent().getStringExtra("name"));
        listView.setOnItemClickListener((parent, itemView, position, id) -> {
            // A file whose text reads as null opens no dialog.
            String content = LyricLoader.readText(results.get(position));
            if (content != null) {
                LyricNetSaveDialog.newInstance(content).show(getSupportFragmentManager(), null);
            }
        });
        loadData(searchEdit.getText().toString());
    }

    @Override
    protected Object loadInBackground(Object param) {
        // A null or blank query skips the search and yields an empty list.
        String query = param == null ? "" : param.toString().trim();
        if (query.isEmpty()) {
            return new ArrayList<File>();
        }
        return LyricSearchServer.search(this, query);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onDataLoaded(Object param, Object result) {
        results.clear();
        results.addAll((List<File>) result);
        List<String> names = new ArrayList<>();
        for (File file : results) {
            // Two lines per row: file name, then the path of its parent folder.
            names.add(file.getName() + "\n" + file.getParent());
        }
        showRows(names);
    }

    /**
     * Keeps the chosen lyric as the song's lyric file.
     */
    public void saveLyric(final String content) {
        // Without a song or text there is nothing to save, so the call returns without effect.
        if (music == null || content == null) {
            return;
        }
        ActivityLyricEdit.saveAndFinish(this, music, content);
    }
}
