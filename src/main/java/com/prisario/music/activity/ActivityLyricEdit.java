/*
 * Loads a song's current lyric into a text field and saves the edited text through saveAndFinish,
 * which ActivityLrcNetSearch also calls. The lyric is looked up through LyricLoader from both the
 * file and tag sources. The save menu item writes on a new thread. Then, on the main thread, it
 * points the song at the written path and finishes.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;

import app.lyric.LyricFiles;
import app.lyric.loader.LyricLoader;
import app.lyric.model.LyricInfo;
import media.music.musicplayer.mp3player.R;
import util.ToastUtil;

/**
 * Edits a song's lyric as text (LRC time tags allowed) and saves it as the song's lyric file.
 */
public class ActivityLyricEdit extends BaseActivity {
    private Music music;
    private EditText editText;

    public static void open(Activity activity, Music music) {
        Intent intent = new Intent(activity, ActivityLyricEdit.class);
        intent.putExtra("music", music);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.player_activity_text_edit;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        music = getIntent().getParcelableExtra("music");
        Toolbar toolbar = view.findViewById(R.id.player_toolbar);
        toolbar.setTitle(music == null ? getString(R.string.player_lyric_edit_title) : music.getTitle());
        toolbar.setNavigationIcon(R.drawable.player_nav_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        toolbar.getMenu().add(R.string.player_save).setOnMenuItemClickListener(item -> {
            save();
            return true;
        });
        editText = view.findViewById(R.id.player_edit);
        editText.setHint(R.string.player_lyric_edit_hint);
        // Loaded only on a fresh start; after recreation the EditText restores its own text.
        if (savedInstanceState == null) {
            loadData();
        }
    }

    @Override
    protected Object loadInBackground(Object param) {
        // Both sources are searched, their flags combined with a bitwise or.
        return LyricLoader.getInstance().find(music, LyricLoader.SOURCE_FILE | LyricLoader.SOURCE_TAG);
    }

    @Override
    protected void onDataLoaded(Object param, Object result) {
        LyricInfo info = (LyricInfo) result;
        // The field is filled only while it is empty, so text typed before the load finished is
        // not overwritten.
        if (info != null && info.getContent() != null && editText.length() == 0) {
            editText.setText(info.getContent());
        }
    }

    private void save() {
        // With no song there is nowhere to save, so save just closes the screen.
        if (music == null) {
            finish();
            return;
        }
        final String content = editText.getText().toString();
        saveAndFinish(this, music, content);
    }

    /**
     * Saves the text as the song's lyric file off the main thread, uses it for the song and
     * closes the screen; a failed save is told and the screen stays.
     */
    static void saveAndFinish(final Activity activity, final Music music, final String content) {
        new Thread(() -> {
            final String path = LyricFiles.save(music, content);
            activity.runOnUiThread(() -> {
                // The write may finish after the activity is destroyed; then nothing is shown,
                // assigned or finished.
                if (activity.isDestroyed()) {
                    return;
                }
                if (path == null) {
                    ToastUtil.show(activity, R.string.player_lyric_save_failed);
                    return;
                }
                // The song is pointed at the file only after a write that returned a path.
                LyricFiles.assign(music, path);
                ToastUtil.show(activity, R.string.player_lyric_saved);
                activity.finish();
            });
        }).start();
    }
}
