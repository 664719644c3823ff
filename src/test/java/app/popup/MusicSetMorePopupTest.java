/*
 * Covers two entries in an album or playlist's menus. On an album page, the more popup's
 * add-to-list entry opens the playlist picker. The play entry for an empty playlist shows the
 * list_is_empty toast and leaves the current song unchanged.
 */
package app.popup;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.dialog.MusicSetMenuDialog;
import data.MusicDatabase;
import host.AppStart;
import host.SampleSongs;
import host.Ui;
import media.music.musicplayer.mp3player.R;
import player.PlayerManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MusicSetMorePopupTest {

    @Test
    public void albumPageMoreAddsItsSongsToAPlaylist() throws Exception {
        SampleSongs.install();
        FragmentActivity main = (FragmentActivity) AppStart.launch();
        // Tabs and rows are reached by their shown text, so each tap goes through the same views a
        // user would touch.
        Ui.tapText(Ui.root(main), "Albums");
        SampleSongs.settle(800);
        Ui.tapText(Ui.root(main), "First Album");
        Activity album = Ui.followStart(main);

        Ui.tap(Ui.shown(Ui.root(album), R.id.menu_more));
        // The popup is not part of the album page's view tree, so its entry is looked up in the
        // topmost window.
        Ui.tapText(Ui.topWindow(), album.getString(R.string.add_to_list));
        SampleSongs.settle(500);
        Activity picker = Ui.followStart(album);
        assertTrue(picker instanceof ActivityPlaylistSelect);
    }

    @Test
    public void anEmptyPlaylistIsNotPlayed() throws Exception {
        SampleSongs.install();
        FragmentActivity main = (FragmentActivity) AppStart.launch();
        // A fresh, uniquely named playlist is created with no songs in it.
        MusicSet empty = MusicDatabase.getInstance().createPlaylist("Empty " + System.nanoTime());
        // The current song is recorded before the tap, so the test can check that play left it
        // untouched, whatever it is.
        Music before = PlayerManager.getInstance().getCurrentMusic();
        // The set's menu dialog is shown directly, without going through any list row.
        MusicSetMenuDialog.newInstance(empty).show(main.getSupportFragmentManager(), null);
        SampleSongs.settle(300);
        Ui.tapText(Ui.dialog(main).getView(), main.getString(R.string.operation_play));
        SampleSongs.settle(500);
        assertEquals(main.getString(R.string.list_is_empty), ShadowToast.getTextOfLatestToast());
        // assertEquals compares with equals and also accepts two nulls, so the check holds even if
        // nothing was playing.
        assertEquals(before, PlayerManager.getInstance().getCurrentMusic());
    }
}
