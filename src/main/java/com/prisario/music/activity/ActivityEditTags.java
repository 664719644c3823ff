/*
 * Shows the tag editor for one song, or for a whole album, artist or genre. open() starts the
 * screen, and initView picks the matching TagEditor, lets it build its fields, and wires the Save
 * item. Events reaching onEvent go to the editor. Save and Back both ask the editor for
 * hasChanges() before acting.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import app.music.tagedit.MusicSetTagEditor;
import app.music.tagedit.MusicTagEditor;
import app.music.tagedit.TagEditor;
import media.music.musicplayer.mp3player.R;

/**
 * Hosts the tag editor of a song, or of an album, artist or genre. Save writes the changes (the
 * editor finishes the screen when done); leaving with changes asks first.
 */
public class ActivityEditTags extends BaseActivity {
    private TagEditor editor;

    public static void open(Activity activity, Music music) {
        Intent intent = new Intent(activity, ActivityEditTags.class);
        intent.putExtra("music", music);
        activity.startActivity(intent);
    }

    public static void open(Activity activity, MusicSet set) {
        Intent intent = new Intent(activity, ActivityEditTags.class);
        intent.putExtra("set", set);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.player_activity_editor;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        Toolbar toolbar = view.findViewById(R.id.player_toolbar);
        toolbar.setTitle(R.string.player_edit_tags_title);
        toolbar.setNavigationIcon(R.drawable.player_nav_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        // With nothing changed, Save just closes the screen; otherwise the editor saves and is
        // left to finish the screen.
        toolbar.getMenu().add(R.string.player_save).setOnMenuItemClickListener(item -> {
            if (editor != null && editor.hasChanges()) {
                editor.save();
            } else {
                finish();
            }
            return true;
        });
        Music music = getIntent().getParcelableExtra("music");
        MusicSet set = getIntent().getParcelableExtra("set");
        // If both extras were present, the song takes precedence over the set.
        if (music != null) {
            editor = new MusicTagEditor(this, music);
        } else if (set != null) {
            editor = MusicSetTagEditor.create(this, set);
        }
        // Finishes when neither extra was given, or when MusicSetTagEditor.create returns null.
        if (editor == null) {
            finish();
            return;
        }
        LinearLayout container = view.findViewById(R.id.player_container);
        editor.buildView(container);
    }

    @Override
    public void onEvent(Object event) {
        if (editor != null) {
            // Hands the event to the editor, for example so a newly picked artwork can be shown in
            // it.
            editor.onArtworkUpdate(event);
        }
    }

    @Override
    public void onBackPressed() {
        if (editor != null && editor.hasChanges()) {
            // Only OK discards the changes and closes the screen; Cancel keeps the editor open
            // with its edits.
            new AlertDialog.Builder(this)
                    .setMessage(R.string.player_discard_changes)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> finish())
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
            return;
        }
        super.onBackPressed();
    }
}
