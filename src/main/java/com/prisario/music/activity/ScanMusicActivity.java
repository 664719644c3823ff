/*
 * Scans the device for songs and shows the scan's progress. start builds the intent, and initView
 * loads the three skip choices from MusicPreferences into check boxes. startScan writes the boxes
 * back to the preferences and hands this screen to MediaDataLoader as its listener. The loader's
 * callbacks update the status and, at the end, turn the scan button into a close button. The
 * scanning and finished flags decide what a tap on that button does.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.prisario.music.activity.base.BaseActivity;

import app.common.MusicPreferences;
import data.MediaDataLoader;
import media.music.musicplayer.mp3player.R;

/**
 * Scans the device for music: the songs the media store knows are read into the library, and
 * the choices to leave out short songs, small files and ringtones are set here. Started with
 * autoStart the scan begins at once; otherwise it waits for the button.
 */
public class ScanMusicActivity extends BaseActivity implements View.OnClickListener, MediaDataLoader.ScanListener {

    /**
     * Intent extra that start sets and initView reads; when missing it counts as false.
     */
    private static final String EXTRA_AUTO_START = "auto_start";

    private ProgressBar progressBar;
    private TextView statusView;
    private TextView pathView;
    private Button scanButton;
    private CheckBox skipShortBox;
    private CheckBox skipSmallBox;
    private CheckBox skipRingtoneBox;
    private boolean scanning;
    private boolean finished;

    public static void start(Context context, boolean autoStart) {
        Intent intent = new Intent(context, ScanMusicActivity.class);
        intent.putExtra(EXTRA_AUTO_START, autoStart);
        // Starting an activity from a context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan_music;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        Toolbar toolbar = rootView.findViewById(R.id.data_toolbar);
        toolbar.setTitle(R.string.scan_library);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        progressBar = rootView.findViewById(R.id.scan_progress);
        statusView = rootView.findViewById(R.id.scan_status);
        pathView = rootView.findViewById(R.id.scan_path);
        scanButton = rootView.findViewById(R.id.scan_button);
        scanButton.setOnClickListener(this);
        MusicPreferences preferences = MusicPreferences.getInstance();
        skipShortBox = rootView.findViewById(R.id.scan_skip_short);
        // The boxes start from the stored choices, so each visit shows the choices saved by the
        // last scan.
        skipShortBox.setChecked(preferences.isIgnore60sMusic());
        skipSmallBox = rootView.findViewById(R.id.scan_skip_small);
        skipSmallBox.setChecked(preferences.isIgnore50kMusic());
        skipRingtoneBox = rootView.findViewById(R.id.scan_skip_ringtone);
        skipRingtoneBox.setChecked(preferences.isIgnoreRingtone());
        // Only on a fresh create: a recreated screen does not start a second scan on its own.
        if (savedInstanceState == null && getIntent().getBooleanExtra(EXTRA_AUTO_START, false)) {
            startScan();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.scan_button) {
            // Once the scan is done, the same button closes the screen; while a scan runs, taps
            // are ignored.
            if (finished) {
                finish();
            } else if (!scanning) {
                startScan();
            }
        }
    }

    private void startScan() {
        MusicPreferences preferences = MusicPreferences.getInstance();
        // Saved before the load starts, so the stored choices match the boxes shown when the scan
        // began.
        preferences.setIgnore60sMusic(skipShortBox.isChecked());
        preferences.setIgnore50kMusic(skipSmallBox.isChecked());
        preferences.setIgnoreRingtone(skipRingtoneBox.isChecked());
        scanning = true;
        progressBar.setVisibility(View.VISIBLE);
        statusView.setText(R.string.data_scan_running);
        scanButton.setEnabled(false);
        // This activity is the listener, so its callbacks below get the progress and the result.
        MediaDataLoader.getInstance().load(this);
    }

    @Override
    public void onScanProgress(int scanned, String path) {
        // The loader may report after the screen is gone; its views are then left alone.
        if (isDestroyed()) {
            return;
        }
        statusView.setText(getString(R.string.data_scan_found, scanned));
        pathView.setText(path);
    }

    @Override
    public void onScanFinished(int total, int added) {
        if (isDestroyed()) {
            return;
        }
        scanning = false;
        finished = true;
        // INVISIBLE rather than GONE keeps the bar's space, so the text below does not jump.
        progressBar.setVisibility(View.INVISIBLE);
        statusView.setText(getString(R.string.data_scan_result, total, added));
        pathView.setText("");
        scanButton.setText(R.string.data_scan_done);
        // Enabled again so the next tap reaches the finished branch in onClick and closes the
        // screen.
        scanButton.setEnabled(true);
    }
}
