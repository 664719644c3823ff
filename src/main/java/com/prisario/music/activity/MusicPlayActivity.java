/*
 * Shows the player's current song and lets the user control playback. The overridden on...Changed
 * callbacks push the player's state into the title, artist, seek bar and buttons, and initView
 * calls each of them once to fill the views at start. Each button click goes through one onClick
 * that calls PlayerManager by view id. A drag of the seek bar seeks the player, while updates that
 * come from the player only move the bar. The lyric fragment is kept in a field so the lyric
 * toggle and the lyric settings can reach it.
 */
package com.prisario.music.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.dialog.LyricSettingDialog;
import app.fragment.LyricFragment;
import app.fragment.MusicPlayInfoFragment;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;

import media.music.musicplayer.mp3player.R;

import mode.PlayMode;

import player.PlayerManager;

/**
 * The now-playing screen: the cover page or the lyric page, the song's title and artist, the seek
 * bar and the controls.
 */
public class MusicPlayActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private TextView titleView;
    private TextView artistView;
    private SeekBar progressBar;
    private ImageView playPauseButton;
    private ImageView modeButton;
    private View lyricContainer;
    /**
     * Set in initView, either new or found again by its tag after recreation; toggleLyricPanel and
     * the settings dialog both need it.
     */
    private LyricFragment lyricFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_play;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        titleView = findViewById(R.id.music_play_title);
        artistView = findViewById(R.id.music_play_artist);
        progressBar = findViewById(R.id.music_play_progress);
        progressBar.setOnSeekBarChangeListener(this);
        playPauseButton = findViewById(R.id.music_play_play_pause);
        modeButton = findViewById(R.id.music_play_mode);
        lyricContainer = findViewById(R.id.music_play_lyric_container);
        // The seven controls share one listener; onClick tells them apart by view id.
        for (int id : new int[]{R.id.music_play_play_pause, R.id.music_play_previous, R.id.music_play_next, R.id.music_play_mode, R.id.music_play_queue, R.id.music_play_lyric, R.id.music_play_lyric_settings}) {
            findViewById(id).setOnClickListener(this);
        }
        if (savedInstanceState == null) {
            lyricFragment = new LyricFragment();
            // commitNow adds the fragments at once, so lyricFragment is attached before anything
            // below, or a quick tap on the lyric toggle, uses it.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.music_play_info_container, new MusicPlayInfoFragment(), MusicPlayInfoFragment.class.getSimpleName())
                    .replace(R.id.music_play_lyric_container, lyricFragment, LyricFragment.class.getSimpleName())
                    .commitNow();
        } else {
            // The tag matches the one used when the fragment was added, so the restored instance
            // is found.
            lyricFragment = (LyricFragment) getSupportFragmentManager().findFragmentByTag(LyricFragment.class.getSimpleName());
        }
        PlayerManager player = PlayerManager.getInstance();
        // Fills the views from the player's current state at once, rather than waiting for the
        // next change.
        onMusicChanged(player.getCurrentMusic());
        onPlayStateChanged(player.isPlaying());
        onPlayModeChanged();
        onPositionChanged(player.getProgress());
    }

    /** Switches between the cover page and the lyric page. */
    public void toggleLyricPanel() {
        // Any state other than VISIBLE counts as hidden, so the first tap shows the lyrics when
        // the layout starts with them hidden.
        boolean show = lyricContainer.getVisibility() != View.VISIBLE;
        lyricContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        // The lyric settings are offered while the lyric page shows.
        findViewById(R.id.music_play_lyric_settings).setVisibility(show ? View.VISIBLE : View.GONE);
        lyricFragment.setLyricVisible(show);
    }

    @Override
    public void onMusicChanged(Music music) {
        // A null song clears the title and artist instead of keeping the old ones.
        titleView.setText(music == null ? null : music.getTitle());
        artistView.setText(music == null ? null : music.getArtist());
        // A new song has its own duration, so the bar's range is reset with it.
        progressBar.setMax(PlayerManager.getInstance().getDuration());
    }

    @Override
    public void onPositionChanged(int position) {
        // setProgress is clamped to the max, so the max is read from the player before the
        // position is set.
        progressBar.setMax(PlayerManager.getInstance().getDuration());
        progressBar.setProgress(position);
    }

    @Override
    public void onPlayStateChanged(boolean playing) {
        playPauseButton.setSelected(playing);
    }

    @Override
    public void onPlayModeChanged() {
        modeButton.setImageResource(PlayMode.getIconRes(PlayerManager.getInstance().getPlayMode()));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.music_play_play_pause) {
            PlayerManager.getInstance().playPause();
        } else if (id == R.id.music_play_previous) {
            PlayerManager.getInstance().previous();
        } else if (id == R.id.music_play_next) {
            PlayerManager.getInstance().next();
        } else if (id == R.id.music_play_mode) {
            PlayerManager.getInstance().setPlayMode(PlayMode.nextMode());
        } else if (id == R.id.music_play_queue) {
            ActivityPlayQueue.start(this, true);
        } else if (id == R.id.music_play_lyric) {
            toggleLyricPanel();
        } else if (id == R.id.music_play_lyric_settings) {
            LyricSettingDialog.show2(this, lyricFragment.lyricTouched);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Positions pushed by the player call setProgress with fromUser false, so only a drag
        // seeks; otherwise each update would seek back into the player.
        if (fromUser) {
            PlayerManager.getInstance().seekTo(progress, true);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
