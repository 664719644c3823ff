/*
 * Tests the playlist picker opened from the first song row's menu through "Add to". The first pick
 * adds the song to a newly created playlist, shows a success toast and closes the picker. Opening
 * the picker again shows that playlist's row disabled because it already holds the song. Tapping
 * add with nothing chosen then shows a toast, keeps the picker open and leaves the playlist at one
 * song.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import data.MusicDatabase;
import host.SampleSongs;
import host.AppStart;
import host.Ui;
import media.music.musicplayer.mp3player.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ActivityPlaylistSelectTest {

    /** Song menu "Add to" on the first song row: the playlist picker, scrolled to its end. */
    private static Activity openPicker(FragmentActivity main) throws Exception {
        // Ui.shown takes the first shown menu button, which belongs to the first song row.
        Ui.tap(Ui.shown(Ui.root(main), R.id.music_item_menu));
        Ui.tapText(Ui.dialog(main).getView(), main.getString(R.string.add_to));
        Activity picker = Ui.followStart(main);
        RecyclerView list = (RecyclerView) Ui.shown(Ui.root(picker), R.id.recyclerview);
        // The new playlist's row is near the end of the list, so the list is scrolled there to
        // create that row's view before it is looked up.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        SampleSongs.settle(300);
        return picker;
    }

    @Test
    public void addASongToAPlaylistOnce() throws Exception {
        SampleSongs.install();
        FragmentActivity main = (FragmentActivity) AppStart.launch();
        MusicDatabase db = MusicDatabase.getInstance();
        // nanoTime makes the name unique, so a playlist left by an earlier test in the same
        // sandbox can't be matched by mistake.
        String name = "Mix " + System.nanoTime();
        MusicSet playlist = db.createPlaylist(name);

        Activity picker = openPicker(main);
        // The favourites list appears in the picker beside the created playlists.
        assertNotNull(Ui.text(Ui.root(picker), main.getString(R.string.my_favorite)));
        Ui.tapText(Ui.root(picker), name);
        Ui.tap(picker.findViewById(R.id.add_to_list));
        SampleSongs.settle(800);
        assertEquals(main.getString(R.string.succeed), ShadowToast.getTextOfLatestToast());
        assertTrue(picker.isFinishing());
        assertEquals(1, db.getMusicList(playlist).size());

        // Again: the list already holds the song, so its row is disabled and nothing is chosen.
        picker = openPicker(main);
        View row = Ui.text(Ui.root(picker), name);
        // The text view has no listener of its own, so the climb goes up to the view that takes
        // the taps, which is the row.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        assertFalse(row.isEnabled());
        Ui.tap(picker.findViewById(R.id.add_to_list));
        // With the only matching row disabled nothing is chosen, so add shows the empty-selection
        // toast instead of adding the song twice.
        assertEquals(main.getString(R.string.select_playlist_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
        assertEquals(1, db.getMusicList(playlist).size());
    }
}
