/*
 * Deletes Morning Light through its row menu and confirm dialog, then restores it from
 * ActivityDeletedMusic. The library is cleared before the samples are installed, so the count read
 * with -1 falls from four to three after the delete and goes back to four after the restore. The
 * count read with -15 is zero after the restore. Rows are found and clicked with
 * ActivityHiddenFoldersTest's static helpers.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import data.CleanLibrary;
import data.MusicDatabase;
import host.AppStart;
import host.SampleSongs;
import media.music.musicplayer.mp3player.R;

import static com.prisario.music.activity.ActivityHiddenFoldersTest.click;
import static com.prisario.music.activity.ActivityHiddenFoldersTest.find;
import static com.prisario.music.activity.ActivityHiddenFoldersTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ActivityDeletedMusicTest {

    /**
     * A song's menu, "Delete", OK: the song leaves the library and waits in Recently removed,
     * where select all and "Restore" bring it back.
     */
    @Test
    public void deleteSongThenRestoreIt() throws Exception {
        CleanLibrary.clear();
        SampleSongs.install();
        Activity main = AppStart.launch();
        View decor = main.getWindow().getDecorView();
        row(find(decor, "Morning Light")).findViewById(R.id.music_item_menu).performClick();
        SampleSongs.settle(300);
        Dialog menu = ShadowDialog.getLatestDialog();
        click(find(menu.getWindow().getDecorView(), main.getString(R.string.delete)));
        SampleSongs.settle(300);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The texts shown in the confirm dialog are used as the failure message, so a failed check
        // prints what was on screen.
        assertTrue(AppStart.shownTexts(confirm.getWindow().getDecorView()).toString(),
                AppStart.shownTexts(confirm.getWindow().getDecorView()).toString().contains("Morning Light"));
        confirm.getWindow().getDecorView().findViewById(R.id.dialog_button_ok).performClick();
        SampleSongs.settle(1000);
        assertEquals(3, MusicDatabase.getInstance().getMusicCount(-1));
        assertFalse(AppStart.shownTexts(decor).contains("Morning Light"));

        Activity removed = Robolectric.buildActivity(ActivityDeletedMusic.class).setup().get();
        SampleSongs.settle(500);
        View removedDecor = removed.getWindow().getDecorView();
        // The result is unused; the call only looks the song up on the removed screen before
        // select all.
        find(removedDecor, "Morning Light");
        removedDecor.findViewById(R.id.main_info_selectall).performClick();
        removedDecor.findViewById(R.id.restore_deleted_music).performClick();
        SampleSongs.settle(1000);
        assertEquals(4, MusicDatabase.getInstance().getMusicCount(-1));
        assertEquals(0, MusicDatabase.getInstance().getMusicCount(-15));
        // The main screen gets more time before its shown texts are checked for the returning
        // song.
        SampleSongs.settle(500);
        assertTrue(AppStart.shownTexts(decor).contains("Morning Light"));
    }
}
