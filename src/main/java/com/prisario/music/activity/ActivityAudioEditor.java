/*
 * Lets the user trim one track: loadData reads a Music from the launching intent, prepares a
 * ClipPlayer for preview and decodes a SoundFile on a background executor that feeds the
 * SoundWaveView. Selection edges move through the wave view, the ±10 buttons, the start/end labels
 * and the two TimeEditText fields, and each path keeps the wave view, the clip player's start/end
 * and the length label in step. Saving goes trySaveClip → optional warning → name dialog →
 * SaveClipTask, which writes the frame range, inserts a database row and closes the screen on
 * success. Controls stay disabled until the sound file is loaded and again while a save runs.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Selection;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.model.soundclip.SoundWaveView;
import com.prisario.music.model.soundclip.TimeEditText;
import com.lb.library.AndroidUtil;

import media.music.musicplayer.mp3player.R;

import skin.Theme;
import theme.ThemeManager;
import audioclip.ClipPlayer;
import widget.FastForwardTouchListener;
import audioclip.SoundFile;
import clipwriter.ClipWriter;
import clipwriter.LegacyClipWriter;
import clipwriter.ScopedClipWriter;

import util.ClickUtil;
import util.DensityUtil;
import util.DrawableUtil;
import util.EditTextUtil;
import util.FileUtils;
import util.KeyboardUtil;
import util.StatusBarUtil;
import util.ToastUtil;
import util.ColorUtil;
import util.ViewUtils;

import theme.DialogStyle;

import data.MusicDatabase;

import dialog.DialogManager;
import dialog.AlertDialogUtil;
import dialog.AlertDialogUtil.AlertDialogBuilder;

import app.common.ActionUtil;
import app.common.DialogFactory;
import app.common.FileNameValidator;
import app.common.MusicPathHelper;
import app.common.MusicPreferences;
import app.common.ToolbarStyler;

import player.PlayerManager;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 音频编辑Activity
 */
public class ActivityAudioEditor extends BaseActivity implements ClipPlayer.ClipPlayerListener, SoundWaveView.OnClipChangedListener,
        View.OnClickListener, FastForwardTouchListener.FastForwardListener, TimeEditText.OnInputTimeChangedListener {

    private Toolbar toolbar;
    private SoundWaveView waveView;
    private ImageView previousButton;
    private ImageView nextButton;
    private ImageView endPlusButton;
    private ImageView endMinusButton;
    private ImageView startPlusButton;
    private ImageView startMinusButton;
    private ImageView zoomInButton;
    private ImageView zoomOutButton;
    private TextView infoText;
    private ClipPlayer clipPlayer;
    /**
     * Source track being edited; loadData sets it from the intent or falls back to
     * Music.createDefault().
     */
    private Music music;
    private ImageView playButton;
    private TextView lengthText;
    private TimeEditText startTimeEdit;
    private TimeEditText endTimeEdit;
    private TextView startLabel;
    private TextView endLabel;

    /**
     * Created in loadData and shared by the sound-file load and every save task so they run off
     * the UI thread.
     */
    private Executor executor;

    @Override
    protected int getStatusBarColor(Theme theme) {
        return getResources().getColor(R.color.main_actionbar);
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        // Picks the landscape layout variant from the base class flag, so every view id looked up
        // in initView must exist in both layouts.
        return isLandscape ? R.layout.activity_audio_editor_land : R.layout.activity_audio_editor;
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        // Pauses the app-wide player so it does not play over the preview.
        if (PlayerManager.getInstance().isPlaying()) {
            PlayerManager.getInstance().playPause();
        }
        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.batch_edit);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.menu_activity_audio_editor);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (R.id.menu_save == menuItem.getItemId()) {
                    clipPlayer.pause();
                    // playButton is only enabled after the sound file loads and is disabled during
                    // a save (see setControlsEnabled), so this also blocks saving before loading
                    // finishes and while a save is running.
                    if (playButton.isEnabled() && ClickUtil.canClick()) {
                        // Commits any half-typed time in the focused field before the frames are
                        // read.
                        if (startTimeEdit.isFocused()) {
                            startTimeEdit.applyInput();
                        } else if (endTimeEdit.isFocused()) {
                            endTimeEdit.applyInput();
                        }
                        // Frames and duration are captured here on the UI thread; the task reads
                        // only these copies, so later edits in the wave view do not change a save
                        // in progress.
                        SaveClipTask saveClipTask = new SaveClipTask(waveView.getSoundFile());
                        saveClipTask.setStartFrame(waveView.getStartFrame());
                        saveClipTask.setEndFrame(waveView.getEndFrame());
                        saveClipTask.setDuration(waveView.getClipDuration());
                        trySaveClip(saveClipTask);
                    }
                }
                return true;
            }
        });
        ToolbarStyler.applyStyle(toolbar);

        waveView = (SoundWaveView) findViewById(R.id.audio_editor_wave);
        lengthText = (TextView) findViewById(R.id.audio_editor_length);
        startTimeEdit = (TimeEditText) findViewById(R.id.audio_editor_start_time);
        endTimeEdit = (TimeEditText) findViewById(R.id.audio_editor_end_time);
        playButton = (ImageView) findViewById(R.id.audio_editor_play);
        startPlusButton = (ImageView) findViewById(R.id.audio_editor_start_plus);
        startMinusButton = (ImageView) findViewById(R.id.audio_editor_start_minus);
        endPlusButton = (ImageView) findViewById(R.id.audio_editor_end_plus);
        endMinusButton = (ImageView) findViewById(R.id.audio_editor_end_minus);
        zoomInButton = (ImageView) findViewById(R.id.audio_editor_zoom_in);
        zoomOutButton = (ImageView) findViewById(R.id.audio_editor_zoom_out);
        startLabel = (TextView) findViewById(R.id.audio_editor_start);
        endLabel = (TextView) findViewById(R.id.audio_editor_end);
        previousButton = (ImageView) findViewById(R.id.audio_editor_previous);
        nextButton = (ImageView) findViewById(R.id.audio_editor_next);
        infoText = (TextView) findViewById(R.id.audio_editor_info);

        startPlusButton.setOnClickListener(this);
        startMinusButton.setOnClickListener(this);
        endPlusButton.setOnClickListener(this);
        endMinusButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        zoomInButton.setOnClickListener(this);
        zoomOutButton.setOnClickListener(this);
        startLabel.setOnClickListener(this);
        endLabel.setOnClickListener(this);

        previousButton.setOnTouchListener(new FastForwardTouchListener(this));
        nextButton.setOnTouchListener(new FastForwardTouchListener(this));

        int padding = DensityUtil.dp2px(this, 4.0F);
        int strokeWeight = DensityUtil.dp2px(this, 1.0F);
        ViewUtils.setBackground(startLabel, DrawableUtil.createStrokeDrawable(padding, strokeWeight, Color.WHITE, 0x33ffffff));
        ViewUtils.setBackground(endLabel, DrawableUtil.createStrokeDrawable(padding, strokeWeight, Color.WHITE, 0x33ffffff));
        ImageViewCompat.setImageTintList(zoomInButton, getResources().getColorStateList(R.drawable.selector_image_disable));
        ImageViewCompat.setImageTintList(zoomOutButton, getResources().getColorStateList(R.drawable.selector_image_disable));
        startTimeEdit.setOnInputTimeChangedListener(this);
        endTimeEdit.setOnInputTimeChangedListener(this);

        waveView.setOnClipChangedListener(this);

        playButton.setImageDrawable(ColorUtil.createSelectedDrawable(this, new int[]{
                R.drawable.vector_trim_play,
                R.drawable.vector_trim_pause}));

        // Everything stays disabled until LoadSoundFileTask delivers a SoundFile and re-enables
        // the controls.
        setControlsEnabled(false);
        // onMultiWindowChanged passes a non-null Bundle, so this runs only on a real first
        // creation.
        if (savedInstanceState == null) {
            ActionUtil.onActivityCreated(this, false);
        }
        // clipPlayer is only set by loadData, so a second initView call, as in
        // onMultiWindowChanged, rebuilds the views without reloading or re-decoding the track.
        if (clipPlayer == null) {
            loadData();
        }
    }

    @Override
    protected void onDestroy() {
        if (clipPlayer != null) {
            clipPlayer.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // Relies on loadData having created clipPlayer during initView.
        clipPlayer.pause();
        super.onStop();
    }

    @Override
    public void finish() {
        clipPlayer.pause();
        super.finish();
    }

    /**
     * Background save of one frame range. The caller sets startFrame, endFrame and duration before
     * executing it, and passes the target path as the single execute parameter.
     */
    private class SaveClipTask extends AsyncTask<String, Void, Boolean> {
        SoundFile soundFile;
        int duration;
        int startFrame;
        int endFrame;

        public SaveClipTask(SoundFile soundFile) {
            this.soundFile = soundFile;
        }

        protected Boolean saveClip(String... params) {
            // An empty or inverted range is forced up to one frame, so writeClip is never asked
            // for zero or negative frames.
            int sampleFrameLen = endFrame - startFrame;
            if (sampleFrameLen <= 0) {
                sampleFrameLen = 1;
            }
            boolean ok = false;
            File file = new File(params[0]);
            try {
                Music newMusic = createClipMusic(file, music);
                // On API 30 and above the writer also gets the source file type; older releases
                // use the legacy writer with only the Music.
                ClipWriter writer = Build.VERSION.SDK_INT >= 30
                        ? new ScopedClipWriter(newMusic, soundFile.getFileType())
                        : new LegacyClipWriter(newMusic);
                if (soundFile.writeClip(writer, startFrame, sampleFrameLen)) {
                    // The save counts as done only when the clip is written and the database
                    // insert returns a row id other than -1.
                    ok = MusicDatabase.getInstance().insertMusic(newMusic) != -1L;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!ok) {
                // Any failure, thrown or not, removes whatever was written at the target path, so
                // no orphan file is left without a database row.
                FileUtils.delete(file);
            }
            return ok;
        }

        /**
         * Builds the database entry for the clip: its title is the target file name without
         * extension, album, artist, track, genre and album id come from the source track, and its
         * duration is the selected clip length.
         */
        private Music createClipMusic(File file, Music baseMusic) {
            Music newMusic = new Music();
            newMusic.setTitle(FileUtils.getNameWithoutExtension(file.getAbsolutePath()));
            newMusic.setAlbum(baseMusic.getAlbum());
            newMusic.setArtist(baseMusic.getArtist());
            newMusic.setTrackNumber(baseMusic.getTrackNumber());
            newMusic.setGenre(baseMusic.getGenre());
            newMusic.setAlbumId(baseMusic.getAlbumId());
            newMusic.setDuration(duration);
            newMusic.setSize(file.length());
            newMusic.setDateModified(file.lastModified());
            newMusic.setPath(file.getAbsolutePath());
            return newMusic;
        }

        @Override
        protected void onPreExecute() {
            setControlsEnabled(false);
        }

        public void setStartFrame(int startFrame) {
            this.startFrame = startFrame;
        }

        public void setEndFrame(int endFrame) {
            this.endFrame = endFrame;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return saveClip(params);
        }

        protected void onSaveFinished(Boolean result) {
            // Skips re-enabling when the views have been cleared.
            if (waveView != null) {
                setControlsEnabled(true);
            }
            ToastUtil.show(getApplicationContext(), result ? R.string.audio_editor_succeed : R.string.audio_editor_failed);
            if (result) {
                // On success other screens are notified of the new track and this editor closes;
                // on failure the controls come back so the user can retry.
                PlayerManager.getInstance().notifyMusicChanged();
                AndroidUtil.end(ActivityAudioEditor.this);
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onSaveFinished(result);
        }
    }

    private void setControlsEnabled(boolean enabled) {
        previousButton.setEnabled(enabled);
        nextButton.setEnabled(enabled);
        startLabel.setEnabled(enabled);
        endLabel.setEnabled(enabled);
        waveView.setEnabled(enabled);
        playButton.setEnabled(enabled);
        startPlusButton.setEnabled(enabled);
        startMinusButton.setEnabled(enabled);
        endPlusButton.setEnabled(enabled);
        endMinusButton.setEnabled(enabled);
        startTimeEdit.setEnabled(enabled);
        endTimeEdit.setEnabled(enabled);
    }

    /**
     * Zoom buttons are left out of setControlsEnabled; their state comes only from the wave view's
     * zoom limits and is refreshed after each zoom and after loading.
     */
    private void updateZoomButtons() {
        zoomOutButton.setEnabled(waveView.canZoomOut());
        zoomInButton.setEnabled(waveView.canZoomIn());
    }

    private void trySaveClip(SaveClipTask saveClipTask) {
        final int startFrame = saveClipTask.startFrame;
        final int endFrame = saveClipTask.endFrame;
        // Rejects an empty or inverted range and any clip whose duration is 39 or less, showing an
        // error dialog instead of the name prompt.
        if (startFrame >= endFrame || saveClipTask.duration <= 39) {
            showClipError();
            return;
        }
        final long duration = saveClipTask.duration;
        boolean ignore60sMusic = MusicPreferences.getInstance().isIgnore60sMusic();
        // When the ignore preference is on and the clip is shorter than the exclude-duration
        // preference, a warning is shown first; either answer still leads to the name dialog.
        if (duration < MusicPreferences.getInstance().getExcludeMusicDuration() && ignore60sMusic) {
            showOverwriteWarning(saveClipTask, true);
        } else {
            showSaveDialog(saveClipTask);
        }
    }

    /**
     * setNotShow true makes the positive answer turn the ignore preference off before continuing;
     * trySaveClip always passes true.
     */
    private void showOverwriteWarning(final SaveClipTask tempClipTask, final boolean setNotShow) {
        final AlertDialogBuilder builder = DialogFactory.createBuilder(this);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (setNotShow) {
                    MusicPreferences.getInstance().setIgnore60sMusic(false);
                }
                showSaveDialog(tempClipTask);
                DialogManager.dismiss(ActivityAudioEditor.this);
            }
        };
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showSaveDialog(tempClipTask);
                DialogManager.dismiss(ActivityAudioEditor.this);
            }
        };
        builder.title = getString(R.string.audio_editor_title);
        builder.message = getString(R.string.audio_editor_warning);
        builder.positiveText = getString(android.R.string.yes).toUpperCase();
        builder.positiveListener = listener;
        builder.negativeText = getString(android.R.string.no).toUpperCase();
        builder.negativeListener = cancelListener;
        AlertDialogUtil.show(this, builder);
    }

    private void showSaveDialog(final SaveClipTask saveClipTask) {
        final EditText editText = (EditText) getLayoutInflater().inflate(R.layout.layout_edittext, null);
        ThemeManager.getInstance().applyTheme(editText, DialogStyle.EDIT_TEXT, "TAG_DIALOG_EDIT_TEXT");
        EditTextUtil.setMaxLength(editText, 120);
        KeyboardUtil.showKeyboard(editText, ActivityAudioEditor.this);
        // The extension is taken from the source path, dot included, so the clip keeps the source
        // container format, e.g. a source ".mp3" yields "<name>.mp3" in the clip directory.
        final String extension = FileUtils.getExtension(music.getPath(), true);
        // Suggests a name that does not clash in the clip directory, derived from the track title
        // plus the audio_editor_extension string, and shows it without extension.
        editText.setText(FileUtils.getNameWithoutExtension(FileUtils.getUniquePath(MusicPathHelper.getClipDirectory() + music.getTitle() + extension,
                getString(R.string.audio_editor_extension))));
        // Whole name is selected so typing replaces the suggestion.
        Selection.selectAll(editText.getText());
        final AlertDialogBuilder builder = DialogFactory.createBuilder(this);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = EditTextUtil.getText(editText, false);
                // Both error paths return before dismiss, so the dialog stays open for the user to
                // correct the name.
                if (FileNameValidator.isInvalid(name)) {
                    ToastUtil.show(getApplicationContext(), R.string.input_error);
                    return;
                }
                String newPath = MusicPathHelper.getClipDirectory() + name + extension;
                if (FileUtils.exists(newPath)) {
                    ToastUtil.show(getApplicationContext(), R.string.name_exist);
                    return;
                }
                // The path becomes params[0] in SaveClipTask.saveClip; the task is executed only
                // once, from this click.
                saveClipTask.executeOnExecutor(executor, newPath);
                DialogManager.dismiss(ActivityAudioEditor.this);
            }
        };
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DialogManager.dismiss(ActivityAudioEditor.this);
            }
        };
        builder.title = getString(R.string.save);
        builder.contentView = editText;
        // adjustPan | stateAlwaysVisible
        builder.softInputMode = 37;
        builder.positiveText = getString(R.string.save).toUpperCase();
        builder.positiveListener = listener;
        builder.negativeText = getString(R.string.cancel).toUpperCase();
        builder.negativeListener = cancelListener;
        builder.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Hides the keyboard however the dialog closes, since showSaveDialog opened it up
                // front.
                KeyboardUtil.hideKeyboard(editText, ActivityAudioEditor.this);
            }
        };
        AlertDialogUtil.show(this, builder);
    }

    private void showClipError() {
        final AlertDialogBuilder builder = DialogFactory.createBuilder(this);
        builder.title = getString(R.string.error);
        builder.message = getString(R.string.song_clip_error);
        builder.positiveText = getString(R.string.ok);
        AlertDialogUtil.show(this, builder);
    }

    @Override
    public void onEndTimeChanged(int milliseconds) {
        // Negative input is clamped to 0 before it reaches the player or the field.
        if (milliseconds < 0) {
            milliseconds = 0;
        }
        endTimeEdit.setText(TimeEditText.formatTime(milliseconds));
        clipPlayer.setClipEnd(milliseconds);
        int interval = milliseconds - waveView.getClipLeftMilliseconds();
        // Length shown is never below the wave view's minimum range, e.g. left 5000 and end 4000
        // give −1000, so getMinRangeTime() is shown instead.
        lengthText.setText(TimeEditText.formatTime((int) Math.max(waveView.getMinRangeTime(), interval)));
    }

    @Override
    public void onStartTimeChanged(int milliseconds) {
        if (milliseconds < 0) {
            milliseconds = 0;
        }
        startTimeEdit.setText(TimeEditText.formatTime(milliseconds));
        clipPlayer.setClipStart(milliseconds);
        // Same minimum-range rule as onEndTimeChanged, measured from this new start to the current
        // right edge.
        int interval = waveView.getClipRightMilliseconds() - milliseconds;
        lengthText.setText(TimeEditText.formatTime((int) Math.max(waveView.getMinRangeTime(), interval)));
    }

    @Override
    public void onPlayProgress(int position) {
        waveView.setProgress(position);
    }

    @Override
    public void onPlayStateChanged(boolean playing) {
        if (!playing) {
            // On pause the player range is reset to the selection, undoing any wider range onSeek
            // set for positions outside it.
            int clipLeftMilliseconds = waveView.getClipLeftMilliseconds();
            int clipRightMilliseconds = waveView.getClipRightMilliseconds();
            clipPlayer.setClipStart(clipLeftMilliseconds);
            clipPlayer.setClipEnd(clipRightMilliseconds);
        } else {
            // Starting the preview pauses the app-wide player again in case it resumed meanwhile.
            PlayerManager.getInstance().pause();
        }
        playButton.setSelected(playing);
        waveView.setSeek(true);
    }

    @Override
    public void onSeek(int milliseconds) {
        int clipLeftMilliseconds = waveView.getClipLeftMilliseconds();
        int clipRightMilliseconds = waveView.getClipRightMilliseconds();
        // Plays only the zone the seek lands in, e.g. with selection 10000–20000: seek 5000 plays
        // 0–10000, seek 15000 plays 10000–20000, seek 25000 plays from 20000 to the end.
        if (milliseconds < clipLeftMilliseconds) {
            clipPlayer.setClipStart(0);
            clipPlayer.setClipEnd(clipLeftMilliseconds);
        } else if (milliseconds < clipRightMilliseconds) {
            clipPlayer.setClipStart(clipLeftMilliseconds);
            clipPlayer.setClipEnd(clipRightMilliseconds);
        } else {
            clipPlayer.setClipStart(clipRightMilliseconds);
            clipPlayer.setClipEnd(Integer.MAX_VALUE);
        }
        clipPlayer.seekTo(milliseconds);
    }

    @Override
    public void onPlaybackCompleted(boolean clipEnd) {
        // Pauses only when the clip end was reached; other completions are left to the player.
        if (clipEnd) {
            clipPlayer.pause();
        }
    }

    public static void startEditor(Context context, Music music) {
        // Extension is taken without the dot here, matching SoundFile.isSupported and the
        // format_not_support message.
        String extension = FileUtils.getExtension(music.getPath(), false);
        if (!SoundFile.isSupported(extension)) {
            ToastUtil.show(context, context.getString(R.string.format_not_support, extension));
            return;
        }
        Intent intent = new Intent(context, ActivityAudioEditor.class);
        // Keys "music_bundle" and "music" must match those read in loadData.
        Bundle bundle = new Bundle();
        bundle.putParcelable("music", music);
        intent.putExtra("music_bundle", bundle);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.audio_editor_play == id) {
            clipPlayer.togglePlay();
            return;
        }
        if (R.id.audio_editor_start_plus == id) {
            // Start steps by 10 but never past the right edge; the wave view then gives the actual
            // left value to onStartTimeChanged.
            int num = Math.min(waveView.getClipRightMilliseconds(), waveView.getClipLeftMilliseconds() + 10);
            waveView.setClipLeft(num, false);
            onStartTimeChanged(waveView.getClipLeftMilliseconds());
        } else if (id == R.id.audio_editor_start_minus) {
            // Start steps down by 10, clamped at 0.
            int num = Math.max(0, waveView.getClipLeftMilliseconds() - 10);
            waveView.setClipLeft(num, false);
            onStartTimeChanged(waveView.getClipLeftMilliseconds());
        } else if (id == R.id.audio_editor_end_plus) {
            // End steps up by 10, clamped to the track duration.
            int num = Math.min(waveView.getDuration(), waveView.getClipRightMilliseconds() + 10);
            waveView.setClipRight(num);
            onEndTimeChanged(waveView.getClipRightMilliseconds());
        } else if (id == R.id.audio_editor_end_minus) {
            // End steps down by 10 but never below the left edge.
            int num = Math.max(waveView.getClipLeftMilliseconds(), waveView.getClipRightMilliseconds() - 10);
            waveView.setClipRight(num);
            onEndTimeChanged(waveView.getClipRightMilliseconds());
        } else if (id == R.id.audio_editor_zoom_in) {
            waveView.zoomIn();
            updateZoomButtons();
        } else if (id == R.id.audio_editor_zoom_out) {
            waveView.zoomOut();
            updateZoomButtons();
        } else if (id == R.id.audio_editor_end) {
            // Sets the end to the playback position, only while playing, only for a non-negative
            // position and only when it lies after the start; otherwise a toast explains why.
            if (clipPlayer.isPlaying()) {
                int currentTime = clipPlayer.getCurrentPosition();
                if (currentTime >= 0) {
                    if (currentTime > waveView.getClipLeftMilliseconds()) {
                        waveView.setClipRight(currentTime);
                        clipPlayer.setClipEnd(currentTime);
                        endTimeEdit.setText(TimeEditText.formatTime(currentTime));
                        lengthText.setText(TimeEditText.formatTime(waveView.getClipDuration()));
                    } else {
                        ToastUtil.show(this, R.string.audio_editor_end_error);
                    }
                }
            } else {
                ToastUtil.show(this, R.string.audio_editor_no_playing);
            }
        } else if (id == R.id.audio_editor_start) {
            // Sets the start to the playback position under the same rules, which must lie before
            // the end; the player end is reset too because onSeek may have widened it.
            if (clipPlayer.isPlaying()) {
                int currentTime = clipPlayer.getCurrentPosition();
                if (currentTime >= 0) {
                    if (currentTime < waveView.getClipRightMilliseconds()) {
                        waveView.setClipLeft(currentTime, false);
                        clipPlayer.setClipStart(currentTime);
                        clipPlayer.setClipEnd(waveView.getClipRightMilliseconds());
                        startTimeEdit.setText(TimeEditText.formatTime(currentTime));
                        lengthText.setText(TimeEditText.formatTime(waveView.getClipDuration()));
                    } else {
                        ToastUtil.show(this, R.string.audio_editor_start_error);
                    }
                }
            } else {
                ToastUtil.show(this, R.string.audio_editor_no_playing);
            }
        }
    }

    @Override
    public void onFastForward(View v) {
        // Rewind and fast-forward act only while the preview is playing; otherwise the user is
        // told nothing is playing.
        if (v == previousButton) {
            if (clipPlayer.isPlaying()) {
                clipPlayer.rewind();
            } else {
                ToastUtil.show(this, R.string.audio_editor_no_playing);
            }
        } else if (v == nextButton) {
            if (clipPlayer.isPlaying()) {
                clipPlayer.fastForward();
            } else {
                ToastUtil.show(this, R.string.audio_editor_no_playing);
            }
        }
    }

    @Override
    protected void loadData() {
        super.loadData();
        Bundle bundle = getIntent().getBundleExtra("music_bundle");
        if (bundle != null) {
            music = bundle.getParcelable("music");
        }
        // Falls back to a default Music so the steps below always have a track to work with.
        if (music == null) {
            music = Music.createDefault();
        }
        boolean success = false;
        executor = Executors.newCachedThreadPool();
        if (music != null) {
            toolbar.setTitle(music.getTitle());
            clipPlayer = new ClipPlayer(music);
            clipPlayer.setListener(this);
            boolean prepared = clipPlayer.prepare();
            if (prepared) {
                // A zero duration in the record is filled from the prepared player; if it is still
                // zero no decoding is started and the error toast is shown.
                if (music.getDuration() == 0) {
                    music.setDuration(clipPlayer.getDuration());
                }
                if (music.getDuration() != 0) {
                    // success means only that decoding was started; a decoding failure is reported
                    // later by onSoundFileLoaded.
                    new LoadSoundFileTask().executeOnExecutor(executor, music);
                    success = true;
                }
            }
        }
        if (!success) {
            ToastUtil.show(getApplicationContext(), R.string.audio_editor_error);
        }
    }

    private class LoadSoundFileTask extends AsyncTask<Music, Void, SoundFile> {

        /**
         * Runs on the executor thread; a null result means the file could not be decoded.
         */
        protected SoundFile createSoundFile(Music... params) {
            return SoundFile.create(params[0]);
        }

        protected void onSoundFileLoaded(SoundFile result) {
            // Drops the result when the views have been cleared.
            if (waveView == null) {
                return;
            }
            if (result != null) {
                infoText.setText(result.getInfo());
                waveView.setSoundFile(result);
                updateZoomButtons();
                setControlsEnabled(true);
                // Both fields get the track duration as their upper bound, so typed times beyond
                // it are limited by the fields themselves.
                startTimeEdit.setMaxTime(waveView.getDuration());
                endTimeEdit.setMaxTime(waveView.getDuration());
            } else {
                ToastUtil.show(getApplicationContext(), R.string.audio_editor_error);
            }
        }

        @Override
        protected SoundFile doInBackground(Music... params) {
            return createSoundFile(params);
        }

        @Override
        protected void onPostExecute(SoundFile result) {
            onSoundFileLoaded(result);
        }
    }

    @Override
    public void onInputTimeChanged(TimeEditText v, String number, int milliseconds) {
        if (startTimeEdit == v) {
            // A typed start past the right edge is clamped to it and the field is rewritten to
            // show the clamped value.
            if (milliseconds > waveView.getClipRightMilliseconds()) {
                milliseconds = waveView.getClipRightMilliseconds();
                v.setText(TimeEditText.formatTime(milliseconds));
            }
            waveView.setClipLeft(milliseconds, false);
            clipPlayer.setClipStart(milliseconds);
        } else if (endTimeEdit == v) {
            // An empty end field or an end before the start is snapped to the start, so the range
            // never inverts.
            if (TextUtils.isEmpty(number)) {
                milliseconds = waveView.getClipLeftMilliseconds();
                v.setText(TimeEditText.formatTime(milliseconds));
            } else if (milliseconds < waveView.getClipLeftMilliseconds()) {
                milliseconds = waveView.getClipLeftMilliseconds();
                v.setText(TimeEditText.formatTime(milliseconds));
            }
            waveView.setClipRight(milliseconds);
            clipPlayer.setClipEnd(milliseconds);
        }
        int interval = waveView.getClipRightMilliseconds() - waveView.getClipLeftMilliseconds();
        // Length label follows the same minimum-range rule as onStartTimeChanged and
        // onEndTimeChanged.
        lengthText.setText(TimeEditText.formatTime((int) Math.max(waveView.getMinRangeTime(), interval)));
    }

    @Override
    protected void onMultiWindowChanged(boolean themeChanged) {
        super.onMultiWindowChanged(themeChanged);
        // Old views are kept so their state can be copied into the new ones after the layout is
        // rebuilt.
        SoundWaveView tempWaveView = waveView;
        ImageView tempPlayButton = playButton;
        TimeEditText tempStartTimeEdit = startTimeEdit;
        TimeEditText tempEndTimeEdit = endTimeEdit;
        TextView tempInfoText = infoText;
        setContentView(createContentView());
        // The non-null Bundle skips the first-creation action, and because clipPlayer already
        // exists initView does not reload the track; super.loadData() runs only the base part.
        initView(contentView, new Bundle());
        super.loadData();
        if (music != null) {
            toolbar.setTitle(music.getTitle());
        }
        // State is copied only when an old wave view existed; controls are re-enabled only if the
        // old play button was enabled, because initView disabled them all.
        if (tempWaveView != null) {
            startTimeEdit.setMinTime(tempStartTimeEdit.getMinTime());
            startTimeEdit.setMaxTime(tempStartTimeEdit.getMaxTime());
            endTimeEdit.setMinTime(tempEndTimeEdit.getMinTime());
            endTimeEdit.setMaxTime(tempEndTimeEdit.getMaxTime());
            infoText.setText(tempInfoText.getText());
            setControlsEnabled(tempPlayButton.isEnabled());
            playButton.setSelected(tempPlayButton.isSelected());
            waveView.setEditorState(tempWaveView);
            updateZoomButtons();
        }
    }
}
