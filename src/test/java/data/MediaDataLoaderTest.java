/*
 * Scans the sample folder into musictbl and checks the rows, the genre fix-up and the album,
 * artist, genre and folder lists built from them. An extra short file is written before launch so
 * the rows (five) can be compared with the counted songs (four). The genre service that the scan
 * asked for is found among the started services and run. The test then polls until no row still
 * carries "Unknown". Deleting one file and scanning again through CleanLibrary.scan checks that
 * the song leaves the table and the lists. rowCount and genreCount read musictbl directly, each
 * opening and closing the shared database around one query.
 */
package data;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.service.GenresUpdateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import host.AppStart;
import host.SampleSongs;
import media.player.core.data.db.DatabaseManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaDataLoaderTest {

    /**
     * The start scans the music folder into musictbl (an untagged file by its file name, a file
     * under 50 KB kept out of the lists), the genre fix-up the scan starts fills the genres, and
     * the albums, artists, folders and genres are counted from the library. A file gone from the
     * device leaves the library and its playlists at the next scan.
     */
    @Test
    public void startScansFolderIntoLibrary() throws Exception {
        CleanLibrary.clear();
        SampleSongs.install();
        // This short file is the fifth row, the one that is stored but not counted.
        SampleSongs.write("Short/tick.wav", 1, "Tick", "The Samples", "First Album", "Rock");
        AppStart.launch();

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Matches by path suffix, because the full path of the stored file depends on where
        // SampleSongs puts the folder.
        try (Cursor cursor = db.rawQuery("SELECT title, artist, album, folder_name, type FROM musictbl"
                + " WHERE data LIKE ?", new String[]{"%field_recording.wav"})) {
            assertTrue(cursor.moveToFirst());
            assertEquals("field_recording", cursor.getString(0));
            assertEquals("<unknown>", cursor.getString(1));
            // Untagged, the album is the folder's name (as the system media store does it).
            assertEquals("Untagged", cursor.getString(2));
            assertEquals("Untagged", cursor.getString(3));
            assertEquals(1, cursor.getInt(4));
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        // Counts every row, the short file included, unlike getMusicCount below.
        assertEquals(5, rowCount());

        // The scan asked for the genre fix-up: the service runs as the system would run it.
        Application app = RuntimeEnvironment.getApplication();
        Intent started = shadowOf(app).getNextStartedService();
        // Stops at null so a missing genre service fails at assertNotNull instead of looping.
        while (started != null && !GenresUpdateService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        assertNotNull(started);
        Robolectric.buildService(GenresUpdateService.class, started).create().startCommand(0, 1);
        // Polls up to 100 times at 50 ms, stopping as soon as no row has the genre "Unknown".
        for (int i = 0; i < 100 && genreCount("Unknown") > 0; i++) {
            SampleSongs.settle(50);
        }

        MusicDatabase database = MusicDatabase.getInstance();
        assertEquals(4, database.getMusicCount(-1));
        // Each list is compared as sorted "name=count" strings, so the order the sets come back in
        // does not matter.
        assertEquals("[First Album=2, Late Hours=1, Untagged=1]", names(database.getMusicSets(-5)));
        assertEquals("[<unknown>=1, Blue Notes=1, The Samples=2]", names(database.getMusicSets(-4)));
        assertEquals("[Jazz=1, Rock=2, unknown=1]", names(database.getMusicSets(-8)));
        List<String> folders = new ArrayList<>();
        for (MusicSet set : database.getMusicSets(-6)) {
            // Folder sets are named by their full path; only the last part is kept for the
            // comparison.
            folders.add(new File(set.getName()).getName() + "=" + set.getMusicCount());
        }
        Collections.sort(folders);
        assertEquals("[Jazz=1, Rock=2, Untagged=1]", folders.toString());

        Music river = null;
        for (Music music : database.getMusicList(new MusicSet(-1))) {
            if ("River Song".equals(music.getTitle())) {
                river = music;
            }
        }
        assertNotNull(river);
        database.setFavorite(Collections.singletonList(river), true);
        assertTrue(new File(river.getPath()).delete());
        // CleanLibrary.scan returns false if the scan did not finish within 100 tries of 50 ms.
        assertTrue(CleanLibrary.scan(100));
        // Five rows less the deleted River Song leaves four.
        assertEquals(4, rowCount());
        // Although setFavorite marked the song just before the delete, the count for set 1 is now
        // 0.
        assertEquals(0, database.getMusicCount(1));
        // First Album had two songs and loses River Song, so "First Album=2" must be gone.
        assertFalse(names(database.getMusicSets(-5)).contains("First Album=2"));
    }

    private static int rowCount() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try (Cursor cursor = db.rawQuery("SELECT count(*) FROM musictbl", null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    private static int genreCount(String genre) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try (Cursor cursor = db.rawQuery("SELECT count(*) FROM musictbl WHERE genres = ?", new String[]{genre})) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    private static String names(List<MusicSet> sets) {
        List<String> names = new ArrayList<>();
        for (MusicSet set : sets) {
            names.add(set.getName() + "=" + set.getMusicCount());
        }
        Collections.sort(names);
        return names.toString();
    }
}
