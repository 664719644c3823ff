/*
 * Opens the menu of the first album on the Albums tab, plays the album, pins it to the home
 * screen, then launches the pinned shortcut's intent and checks the page it shows. The album comes
 * from the menu's set argument and its songs from the database, so the queue and the page are both
 * compared against that one list.
 */
package app.dialog;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.prisario.music.activity.ActivityShortcutLauncher;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import data.MusicDatabase;
import host.AppStart;
import host.SampleSongs;
import host.Ui;
import media.music.musicplayer.mp3player.R;
import player.PlayerManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MusicSetMenuDialogTest {

    @Test
    public void playAnAlbumAndPinItToTheHomeScreen() throws Exception {
        SampleSongs.install();
        FragmentActivity main = (FragmentActivity) AppStart.launch();
        Ui.tapText(Ui.root(main), "Albums");
        SampleSongs.settle(800);

        Ui.tap(Ui.shown(Ui.root(main), R.id.music_item_menu));
        DialogFragment menu = Ui.dialog(main);
        assertTrue(menu instanceof MusicSetMenuDialog);
        MusicSet album = menu.getArguments().getParcelable("set");
        List<Music> songs = MusicDatabase.getInstance().getMusicList(album);
        Ui.tapText(menu.getView(), main.getString(R.string.operation_play));
        SampleSongs.settle(500);
        // Play is expected to replace the queue with exactly the album's songs, in the order the
        // database returns them.
        assertEquals(songs, PlayerManager.getInstance().getQueue(true));

        // The menu is opened again on the same first album, this time to pin it.
        Ui.tap(Ui.shown(Ui.root(main), R.id.music_item_menu));
        Ui.tapText(Ui.dialog(main).getView(), main.getString(R.string.home_screen));
        // The ShortcutManager is expected to hold exactly one pinned shortcut after one pin.
        List<ShortcutInfo> pinned = main.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());

        // The launcher opens the pinned shortcut: the album's page with its songs.
        Intent intent = pinned.get(0).getIntent();
        // The launcher activity is built from the pinned shortcut's intent.
        Activity page = Robolectric.buildActivity(ActivityShortcutLauncher.class, intent).setup().get();
        SampleSongs.settle(800);
        List<String> texts = AppStart.shownTexts(Ui.root(page));
        assertTrue(texts.contains(album.getName()));
        // Each of the album's songs has to appear among the shown texts.
        for (Music song : songs) {
            assertTrue(texts.contains(song.getTitle()));
        }
    }
}
