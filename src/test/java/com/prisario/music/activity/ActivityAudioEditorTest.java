/*
 * Exercises ActivityAudioEditor on River Song in three cases: a trimmed clip saved as a new song,
 * a start time that is typed but not committed, and an empty selection. Setup resets the process,
 * installs the sample songs, launches the app and looks up River Song. openEditor starts the
 * editor the way the song menu does and builds it from the captured intent. save waits a second
 * before tapping Save, latestDialog returns the newest dialog, and findEdit finds the name field
 * in it. Saved clips are checked as files in the clip directory by their header track length, and
 * in the first test also as an entry in the database's song list.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.soundclip.TimeEditText;

import org.jaudiotagger.audio.AudioFileIO;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

import app.common.MusicPathHelper;
import app.common.MusicPreferences;
import data.MusicDatabase;
import host.AppStart;
import host.FreshProcess;
import host.SampleSongs;
import media.music.musicplayer.mp3player.R;

@RunWith(RobolectricTestRunner.class)
public class ActivityAudioEditorTest {
    private Activity main;
    private Music river;

    @Before
    public void start() throws Exception {
        FreshProcess.reset();
        SampleSongs.install();
        main = AppStart.launch();
        for (Music music : MusicDatabase.getInstance().getMusicList(new MusicSet(-1))) {
            if ("River Song".equals(music.getTitle())) {
                // Keeps the last song titled River Song; river stays null if none matches.
                river = music;
            }
        }
    }

    /** Opened as the song menu opens it; waits for the waveform. */
    private ActivityAudioEditor openEditor() throws Exception {
        ActivityAudioEditor.startEditor(main, river);
        // Under Robolectric, startEditor only records the intent, so the activity is built by hand
        // from it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityAudioEditor editor = Robolectric.buildActivity(ActivityAudioEditor.class, intent).setup().get();
        SampleSongs.settle(800);
        return editor;
    }

    private static void save(ActivityAudioEditor editor) {
        // A while after the last tap, as a user would (taps closer together are ignored).
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Toolbar toolbar = editor.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.menu_save, 0);
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void trimmedClipIsSavedAsNewSong() throws Exception {
        // With this on, saving a short clip first shows the warning that is answered after save.
        MusicPreferences.getInstance().setIgnore60sMusic(true);
        ActivityAudioEditor editor = openEditor();
        assertTrue(editor.findViewById(R.id.audio_editor_play).isEnabled());
        // Start one second in: 100 taps of +10 ms.
        for (int i = 0; i < 100; i++) {
            editor.findViewById(R.id.audio_editor_start_plus).performClick();
        }
        // 100 taps of 10 ms add up to 1000 ms, shown as minutes, seconds and hundredths.
        assertEquals("00:01.00", ((TextView) editor.findViewById(R.id.audio_editor_start_time)).getText().toString());

        save(editor);
        // The clip is shorter than the "ignore short songs" limit: the user is asked to keep it visible.
        AlertDialog warning = latestDialog();
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SampleSongs.settle(100);
        // Confirming the warning turns the short-song filter off.
        assertFalse(MusicPreferences.getInstance().isIgnore60sMusic());
        AlertDialog name = latestDialog();
        findEdit(name).setText("river ring");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The clip is written in the background; the editor closes when it is done.
        for (int i = 0; i < 50 && !editor.isFinishing(); i++) {
            SampleSongs.settle(200);
        }

        assertEquals(editor.getString(R.string.audio_editor_succeed), ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
        // The directory path is joined to the file name with no separator added, so it has to end
        // with one.
        File clip = new File(MusicPathHelper.getClipDirectory() + "river ring.wav");
        assertTrue(clip.isFile());
        // With the end left unchanged, a 1 s start gives a 5 s clip; the 2 s start in the next
        // test gives 4 s.
        assertEquals(5, AudioFileIO.read(clip).getAudioHeader().getTrackLength());
        boolean listed = false;
        for (Music music : MusicDatabase.getInstance().getMusicList(new MusicSet(-1))) {
            // True if any song in the list has the clip's path and the name typed in the dialog.
            listed |= clip.getAbsolutePath().equals(music.getPath()) && "river ring".equals(music.getTitle());
        }
        assertTrue(listed);
    }

    /** A start time still being typed in its field counts when save is tapped. */
    @Test
    public void typedStartTimeCountsWhenSaving() throws Exception {
        ActivityAudioEditor editor = openEditor();
        TimeEditText start = editor.findViewById(R.id.audio_editor_start_time);
        // The field must hold focus so the text set below is still being edited, with no
        // applyInput call, when Save is tapped.
        assertTrue(start.requestFocus());
        start.setText("2");
        save(editor);
        AlertDialog name = latestDialog();
        findEdit(name).setText("river end");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 50 && !editor.isFinishing(); i++) {
            SampleSongs.settle(200);
        }
        File clip = new File(MusicPathHelper.getClipDirectory() + "river end.wav");
        assertEquals(4, AudioFileIO.read(clip).getAudioHeader().getTrackLength());
    }

    @Test
    public void emptySelectionIsRefused() throws Exception {
        ActivityAudioEditor editor = openEditor();
        TimeEditText end = editor.findViewById(R.id.audio_editor_end_time);
        end.setText("0");
        // applyInput commits the 0 end time before saving, unlike the typed start time in the
        // previous test.
        end.applyInput();
        save(editor);
        AlertDialog error = latestDialog();
        assertTrue(error.isShowing());
        assertEquals(editor.getString(R.string.song_clip_error),
                ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        // The refused save leaves no files in the clip directory.
        assertEquals(0, new File(MusicPathHelper.getClipDirectory()).list().length);
    }

    private static EditText findEdit(Dialog dialog) {
        // Walks the dialog's view tree breadth first from the decor view and returns the first
        // EditText it reaches; a dialog without one fails the test.
        android.view.View root = dialog.getWindow().getDecorView();
        java.util.ArrayDeque<android.view.View> views = new java.util.ArrayDeque<>();
        views.add(root);
        while (!views.isEmpty()) {
            android.view.View view = views.poll();
            if (view instanceof EditText) {
                return (EditText) view;
            }
            if (view instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                    views.add(((android.view.ViewGroup) view).getChildAt(i));
                }
            }
        }
        throw new AssertionError("no name field");
    }
}
