/*
 * Queries the app's content provider through the ContentResolver, as another app would, and checks
 * that writes change nothing. The library is cleared and rescanned so the counts are known: four
 * songs. A playlist of two songs and one hidden folder are then added through MusicDatabase, so
 * the provider's playlist, map and hidden-folder paths each have rows to return. count opens a
 * cursor for one path and selection and closes it before returning.
 */
package com.prisario.music.service;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import data.CleanLibrary;
import data.MusicDatabase;
import host.AppStart;
import host.SampleSongs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MusicProviderTest {

    /**
     * Each path is appended to this content URI. The paths tested are music, playlist, musicmap,
     * hiddenfolder and unknown.
     */
    private static final String BASE = "content://com.prisario.musicsumsung.MusicProvider/";

    /** Another app reads the library, playlists and hidden folders; it can change nothing. */
    @Test
    public void otherAppsReadTheLibraryOnly() throws Exception {
        // Clears the library first, so rows left by an earlier test in the same JVM do not change
        // the counts.
        CleanLibrary.clear();
        SampleSongs.install();
        AppStart.launch();
        MusicDatabase database = MusicDatabase.getInstance();
        List<Music> songs = database.getMusicList(new MusicSet(-1));
        MusicSet playlist = database.createPlaylist("Shared");
        database.addMusicsToSet(songs.subList(0, 2), playlist);
        MusicSet folder = database.getMusicSets(-6).get(0);
        database.setFolderHidden(folder, true);

        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        assertEquals(4, count(resolver, "music", null));
        assertEquals(1, count(resolver, "playlist", "name = 'Shared'"));
        // The map path holds one row for each song added to the playlist: two here.
        assertEquals(2, count(resolver, "musicmap", "playlist_id = " + playlist.getId()));
        try (Cursor cursor = resolver.query(Uri.parse(BASE + "hiddenfolder"), new String[]{"path"}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(folder.getName(), cursor.getString(0));
        }
        assertEquals("vnd.android.cursor.dir/music", resolver.getType(Uri.parse(BASE + "music")));

        ContentValues values = new ContentValues();
        values.put("title", "Changed");
        assertNull(resolver.insert(Uri.parse(BASE + "music"), values));
        assertEquals(0, resolver.update(Uri.parse(BASE + "music"), values, null, null));
        // Insert returns null, and update and delete report 0 rows; the two counts after them
        // confirm nothing changed.
        assertEquals(0, resolver.delete(Uri.parse(BASE + "music"), null, null));
        assertEquals(4, count(resolver, "music", null));
        assertEquals(0, count(resolver, "music", "title = 'Changed'"));
        // A path the provider does not know returns a null cursor instead of throwing.
        assertNull(resolver.query(Uri.parse(BASE + "unknown"), null, null, null, null));
    }

    private static int count(ContentResolver resolver, String path, String selection) {
        try (Cursor cursor = resolver.query(Uri.parse(BASE + path), null, selection, null, null)) {
            return cursor.getCount();
        }
    }
}
