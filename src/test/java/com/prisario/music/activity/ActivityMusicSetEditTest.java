/*
 * Launches the app on its Artists tab and opens the selection screen from the select-all button,
 * building it from the recorded intent. It checks the summary each artist row shows and checks one
 * artist, which updates the selected count. It then deletes the artist's songs through the
 * confirmation dialog. The library counts are read from MusicDatabase afterwards, and the artist's
 * set must be gone. The find and click helpers come from the hidden-folders test.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import data.CleanLibrary;
import data.MusicDatabase;
import host.AppStart;
import host.SampleSongs;
import media.music.musicplayer.mp3player.R;

import static com.prisario.music.activity.ActivityHiddenFoldersTest.click;
import static com.prisario.music.activity.ActivityHiddenFoldersTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityMusicSetEditTest {

    /**
     * Artists tab, select: check one artist, Delete, OK: the artist's songs (all of them) leave
     * the library.
     */
    @Test
    public void deleteTheSongsOfACheckedArtist() throws Exception {
        CleanLibrary.clear();
        SampleSongs.install();
        Activity main = AppStart.launch();
        click(find(main.getWindow().getDecorView(), "Artists"));
        SampleSongs.settle(500);
        // Moves the looper clock on a second before the tap, so it is not taken as coming straight
        // after the earlier one.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        click(main.getWindow().getDecorView().findViewById(R.id.music_item_select_all));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityMusicSetEdit.class.getName(), intent.getComponent().getClassName());
        Activity edit = Robolectric.buildActivity(ActivityMusicSetEdit.class, intent).setup().get();
        SampleSongs.settle(500);
        View decor = edit.getWindow().getDecorView();
        // Each artist row tells its albums and songs.
        assertTrue(AppStart.shownTexts(decor).toString(), AppStart.shownTexts(decor).contains("1 album | 2 songs"));
        click(find(decor, "The Samples"));
        // Checking the row makes the screen show a selected count formatted with 1.
        assertTrue(AppStart.shownTexts(decor).toString(), AppStart.shownTexts(decor).contains(edit.getString(R.string.item_selected, 1)));

        // A second of looper time again passes before the delete tap.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        decor.findViewById(R.id.main_info_delete).performClick();
        SampleSongs.settle(500);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.getWindow().getDecorView().findViewById(R.id.dialog_button_ok).performClick();
        SampleSongs.settle(1000);
        // The artist's two songs leave set -1, leaving 2 of its 4, and set -15 now counts 2, the
        // set the Settings test reads after two deletions.
        assertEquals(2, MusicDatabase.getInstance().getMusicCount(-1));
        assertEquals(2, MusicDatabase.getInstance().getMusicCount(-15));
        // The artist's set lookup returns null once none of its songs remain.
        assertNull(MusicDatabase.getInstance().getMusicSet(-4, "The Samples"));
    }
}
