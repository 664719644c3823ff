/*
 * Tests ActivityEdit on playlists that are created through MusicDatabase with unique names. The
 * first test opens it with the second song chosen and removes that song from the playlist, while
 * the song stays in the database's song list. A second remove with nothing chosen then only shows
 * a toast. The second test opens it with nothing chosen, drags the first row down by its handle,
 * and checks the redrawn row order on screen and then the order saved in the database.
 */
package com.prisario.music.activity;

import android.app.Activity;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import data.MusicDatabase;
import host.AppStart;
import host.SampleSongs;
import host.Ui;
import media.music.musicplayer.mp3player.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ActivityEditTest {

    @Test
    public void removeTheChosenSongFromAPlaylist() throws Exception {
        SampleSongs.install();
        FragmentActivity main = (FragmentActivity) AppStart.launch();
        MusicDatabase db = MusicDatabase.getInstance();
        MusicSet playlist = db.createPlaylist("Edit " + System.nanoTime());
        List<Music> songs = db.getMusicList(new MusicSet(-1)).subList(0, 2);
        db.addMusicsToSet(songs, playlist);

        // The second song is passed as the chosen one, so the toolbar title reads as one song
        // selected.
        ActivityEdit.start(main, playlist, songs.get(1), 0);
        Activity edit = Ui.followStart(main);
        Toolbar toolbar = edit.findViewById(R.id.data_toolbar);
        assertEquals(edit.getString(R.string.select_music, 1), toolbar.getTitle().toString());

        Ui.tap(edit.findViewById(R.id.data_action_remove));
        SampleSongs.settle(800);
        assertEquals(Collections.singletonList(songs.get(0)), db.getMusicList(playlist));
        // The removal only affects the playlist; the song is still in the set read with -1.
        assertTrue(db.getMusicList(new MusicSet(-1)).contains(songs.get(1)));

        // Nothing chosen any more: remove only asks for a choice.
        Ui.tap(edit.findViewById(R.id.data_action_remove));
        assertEquals(edit.getString(R.string.select_musics_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(1, db.getMusicList(playlist).size());
    }

    /**
     * The handle drags a playlist's first song below the second: the rows keep the new order when
     * they are drawn again, and the playlist is saved in it.
     */
    @Test
    public void dragASongByItsHandleToReorderThePlaylist() throws Exception {
        SampleSongs.install();
        FragmentActivity main = (FragmentActivity) AppStart.launch();
        MusicDatabase db = MusicDatabase.getInstance();
        MusicSet playlist = db.createPlaylist("Order " + System.nanoTime());
        List<Music> songs = db.getMusicList(new MusicSet(-1)).subList(0, 3);
        db.addMusicsToSet(songs, playlist);
        // Dragging row 0 below row 1 swaps the first two songs, so [A, B, C] becomes [B, A, C].
        List<Music> moved = List.of(songs.get(1), songs.get(0), songs.get(2));

        ActivityEdit.start(main, playlist, null, 0);
        Activity edit = Ui.followStart(main);
        RecyclerView list = edit.findViewById(R.id.data_recycler);
        Ui.dragDown(list, 0, R.id.music_item_drag);
        // Select all redraws every row, before the order is saved.
        Ui.text(Ui.root(edit), edit.getString(R.string.data_select_all)).performClick();
        // 20 ms lets the redraw run, and the row titles must already be in the new order.
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        assertEquals(List.of(moved.get(0).getTitle(), moved.get(1).getTitle(), moved.get(2).getTitle()), Ui.rowTitles(list));
        // The database order is checked only after a further 1.5 s of main-looper time and a 500
        // ms settle.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        SampleSongs.settle(500);
        assertEquals(moved, db.getMusicList(playlist));
    }
}
