package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.dialog.LyricNetSaveDialog;
import app.lyric.LyricFiles;
import app.lyric.loader.LyricLoader;
import media.music.musicplayer.mp3player.R;
import searchserver.LyricSearchServer;
import util.ToastUtil;

/**
 * Lyric search by name, answered by the lyric search server (its stand-in searches the lyric
 * files on this machine, see LyricSearchServer); a result is shown in the save
 * dialog, which hands the text back to {@link #saveLyric}.
 */
public class ActivityLrcNetSearch extends BaseActivity {
    private Music music;
    private EditText searchEdit;
    private ListView listView;
    private TextView emptyView;
    private final List<File> results = new ArrayList<>();

    public static void open(Activity activity, Music music, String name) {
        Intent intent = new Intent(activity, ActivityLrcNetSearch.class);
        intent.putExtra("music", music);
        intent.putExtra("name", name);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.player_activity_list;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        music = getIntent().getParcelableExtra("music");
        Toolbar toolbar = view.findViewById(R.id.player_toolbar);
        toolbar.setTitle(R.string.player_lrc_search_title);
        toolbar.setNavigationIcon(R.drawable.player_nav_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        searchEdit = view.findViewById(R.id.player_search);
        searchEdit.setVisibility(View.VISIBLE);
        searchEdit.setHint(R.string.player_lrc_search_hint);
        searchEdit.setText(getIntent().getStringExtra("name"));
        searchEdit.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                loadData(v.getText().toString());
                return true;
            }
            return false;
        });
        listView = view.findViewById(R.id.player_list);
        emptyView = view.findViewById(R.id.player_empty);
        emptyView.setText(R.string.player_lyric_none_found);
        listView.setOnItemClickListener((parent, itemView, position, id) -> {
            String content = LyricLoader.readText(results.get(position));
            if (content != null) {
                LyricNetSaveDialog.newInstance(content).show(getSupportFragmentManager(), null);
            }
        });
        loadData(searchEdit.getText().toString());
    }

    @Override
    protected Object loadInBackground(Object param) {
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
            names.add(file.getName() + "\n" + file.getParent());
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        emptyView.setVisibility(results.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Keeps the chosen lyric as the song's lyric file.
     */
    public void saveLyric(final String content) {
        if (music == null || content == null) {
            return;
        }
        new Thread(() -> {
            final String path = LyricFiles.save(music, content);
            runOnUiThread(() -> {
                if (isDestroyed()) {
                    return;
                }
                if (path == null) {
                    ToastUtil.show(this, R.string.player_lyric_save_failed);
                    return;
                }
                LyricFiles.assign(music, path);
                ToastUtil.show(this, R.string.player_lyric_saved);
                finish();
            });
        }).start();
    }
}
