/*
 * Two page tests built on the shared library helpers. The first opens an album from the Albums tab
 * and checks the texts its page shows: the album name, its song count and its songs in order, with
 * no song from another album. The second creates a playlist of three songs and opens its page. A
 * row is dragged down, and the test checks that the dragged row ends fully opaque and that the
 * database holds the new order.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import data.CleanLibrary;
import data.MusicDatabase;
import host.AppStart;
import host.SampleSongs;
import host.Ui;
import media.music.musicplayer.mp3player.R;

import static com.prisario.music.activity.ActivityHiddenFoldersTest.click;
import static com.prisario.music.activity.ActivityHiddenFoldersTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityRelativeAlbumTest {

    /** Albums tab, tap an album: its page shows the album's name and only its songs. */
    @Test
    public void albumPageListsItsSongs() throws Exception {
        CleanLibrary.clear();
        SampleSongs.install();
        Activity main = AppStart.launch();
        click(find(main.getWindow().getDecorView(), "Albums"));
        SampleSongs.settle(500);
        click(find(main.getWindow().getDecorView(), "First Album"));
        // The album tap only records the start, so the page is built from that intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityRelativeAlbum.class.getName(), intent.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(ActivityRelativeAlbum.class, intent).setup().get();
        SampleSongs.settle(1000);
        List<String> texts = AppStart.shownTexts(page.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("First Album"));
        // indexOf returns -1 for a missing title, so the first part requires "Morning Light" to be
        // present and the second that it comes before "River Song".
        assertTrue(texts.toString(), texts.indexOf("Morning Light") >= 0 && texts.indexOf("Morning Light") < texts.indexOf("River Song"));
        // "(2)" is the song count shown for the album.
        assertTrue(texts.toString(), texts.contains("(2)"));
        // "Night Walk" is a sample song outside this album, so its absence shows the page is
        // filtered.
        assertFalse(texts.toString(), texts.contains("Night Walk"));
    }

    /**
     * A playlist's page: a long press drags its first song below the second; on the drop the row
     * is drawn in full again and the playlist is saved in the new order.
     */
    @Test
    public void playlistPageSavesTheOrderADragLeaves() throws Exception {
        CleanLibrary.clear();
        SampleSongs.install();
        Activity main = AppStart.launch();
        MusicDatabase db = MusicDatabase.getInstance();
        // nanoTime keeps the name unique among playlists left by earlier tests.
        MusicSet playlist = db.createPlaylist("Order " + System.nanoTime());
        // The first three songs of the library in the order getMusicList returns; that order is
        // the playlist's starting order.
        List<Music> songs = db.getMusicList(new MusicSet(-1)).subList(0, 3);
        db.addMusicsToSet(songs, playlist);

        ActivityPlaylistMusic.start(main, playlist, false);
        Activity page = Ui.followStart(main);
        SampleSongs.settle(500);
        RecyclerView list = (RecyclerView) Ui.shown(Ui.root(page), R.id.recyclerview);
        // The row's view is kept before the drag so its alpha can be read on that same view after
        // the drop.
        View first = list.getChildAt(0);
        Ui.dragDown(list, 0, 0);
        SampleSongs.settle(500);
        // Zero tolerance: any alpha left over from the drag, even slightly below 1, fails.
        assertEquals(1f, first.getAlpha(), 0f);
        // The first two songs have swapped and the third is unchanged: order 1, 0, 2 of the
        // original list.
        assertEquals(List.of(songs.get(1), songs.get(0), songs.get(2)), db.getMusicList(playlist));
    }
}
