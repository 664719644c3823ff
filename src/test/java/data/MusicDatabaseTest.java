/*
 * Checks the MusicDatabase singleton against the four sample songs, which are scanned afresh
 * before each test. It covers three things: a playlist's membership and order, a song marked
 * removed and later restored through its type, and a folder that is hidden and shown again. Each
 * test reaches songs through the title lookup in song(). It compares lists as the bracketed title
 * strings that titles() and titlesOf() build.
 */
package data;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.common.MusicPreferences;
import host.SampleSongs;
import sort.SortHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MusicDatabaseTest {

    private final MusicDatabase database = MusicDatabase.getInstance();

    @Before
    public void scanSamples() throws Exception {
        CleanLibrary.clear();
        // Preferences outlive a test, so the add position is set back to 0 here. With 0 the first
        // playlist steps expect songs to be appended at the end.
        MusicPreferences.getInstance().setPlaylistAddPosition(0);
        SampleSongs.install();
        CleanLibrary.scan(200);
        // Every test counts from four songs, so an incomplete scan fails here rather than inside a
        // test.
        assertEquals(4, database.getMusicCount(-1));
    }

    /** A playlist keeps the songs in the order added (at the end or the top), reordered or removed. */
    @Test
    public void playlistAddRemoveAndOrder() {
        MusicSet playlist = database.createPlaylist("Road");
        // The playlist shows its own order, as after the user dragged its songs.
        SortHelper.notifySortChanged(playlist.getId());
        // addMusicsToSet returns how many songs were actually added: here 2, and in the next call
        // 1, because Night Walk is already present.
        assertEquals(2, database.addMusicsToSet(Arrays.asList(song("Night Walk"), song("Morning Light")), playlist));
        // Songs already in it are not added twice.
        assertEquals(1, database.addMusicsToSet(Arrays.asList(song("Night Walk"), song("River Song")), playlist));
        assertEquals("[Night Walk, Morning Light, River Song]", titles(playlist));

        // With position 1, added songs go to the top, so field_recording comes before the three
        // songs already there.
        MusicPreferences.getInstance().setPlaylistAddPosition(1);
        database.addMusicsToSet(Collections.singletonList(song("field_recording")), playlist);
        assertEquals("[field_recording, Night Walk, Morning Light, River Song]", titles(playlist));

        // The list returned here is reversed in place, and updateMusicSort stores that order for
        // this playlist id.
        List<Music> reordered = database.getMusicList(playlist);
        Collections.reverse(reordered);
        database.updateMusicSort(reordered, playlist.getId());
        assertEquals("[River Song, Morning Light, Night Walk, field_recording]", titles(playlist));

        assertEquals(1, database.removeMusicsFromSet(Collections.singletonList(song("Morning Light")), playlist));
        assertEquals("[River Song, Night Walk, field_recording]", titles(playlist));
        // The new playlist is the only one, so it is entry 0, and its count of 3 reflects the
        // removal.
        assertEquals(3, database.getPlaylists(false).get(0).getMusicCount());

        database.deleteSet(playlist);
        assertTrue(database.getPlaylists(false).isEmpty());
    }

    /** A song removed from the library waits in Recently removed (-15) until it is restored. */
    @Test
    public void removedSongLeavesListsUntilRestored() {
        Music night = song("Night Walk");
        // Type 0 marks the song removed. Once written back, the library count drops from 4 to 3,
        // and Recently removed lists only this song. The set asked for under -4 with "Blue Notes"
        // disappears, since it held just this song.
        night.setType(0);
        database.updateMusics(Collections.singletonList(night));
        assertEquals(3, database.getMusicCount(-1));
        assertEquals("[Night Walk]", titlesOf(database.getMusicList(new MusicSet(-15))));
        assertNull(database.getMusicSet(-4, "Blue Notes"));

        // Type 1 brings it back: four songs, Recently removed empty, and the -4 set returns with
        // its single song.
        night.setType(1);
        database.updateMusics(Collections.singletonList(night));
        assertEquals(4, database.getMusicCount(-1));
        assertEquals(0, database.getMusicCount(-15));
        assertEquals(1, database.getMusicSet(-4, "Blue Notes").getMusicCount());
    }

    /** A hidden folder's songs leave every list; the hidden-folders list shows it until it is shown again. */
    @Test
    public void hiddenFolderSongsLeaveTheLists() {
        // The sets of -6 are named by paths, so the Rock folder is matched on its last path
        // component.
        MusicSet rock = null;
        for (MusicSet folder : database.getMusicSets(-6)) {
            if ("Rock".equals(new File(folder.getName()).getName())) {
                rock = folder;
            }
        }
        // Hiding Rock takes out its two songs (4 → 2) and leaves two sets under -6. The -5 set
        // "First Album" also vanishes, since all its songs were in that folder.
        database.setFolderHidden(rock, true);
        assertEquals(2, database.getMusicCount(-1));
        assertEquals(2, database.getMusicSets(-6).size());
        assertNull(database.getMusicSet(-5, "First Album"));
        List<MusicSet> hidden = database.getMusicSets(-14);
        assertEquals(1, hidden.size());
        assertEquals(rock.getName(), hidden.get(0).getName());
        assertEquals(2, hidden.get(0).getMusicCount());
        // A set built with -14 and the folder's path lists that hidden folder's songs.
        assertEquals(2, database.getMusicList(new MusicSet(-14, rock.getName(), 0)).size());
        // The music directory still lists every song on the device.
        assertEquals(4, database.getMusicCount(-16));

        database.setFolderHidden(rock, false);
        assertEquals(4, database.getMusicCount(-1));
        assertTrue(database.getMusicSets(-14).isEmpty());
    }

    /**
     * Returns the first library song with exactly this title. An unknown title fails the test with
     * that title as the message.
     */
    private Music song(String title) {
        for (Music music : database.getMusicList(new MusicSet(-1))) {
            if (title.equals(music.getTitle())) {
                return music;
            }
        }
        throw new AssertionError(title);
    }

    private String titles(MusicSet set) {
        return titlesOf(database.getMusicList(set));
    }

    /**
     * List.toString gives "[Night Walk, Morning Light]" form, the same text the assertions spell
     * out.
     */
    private static String titlesOf(List<Music> musics) {
        List<String> titles = new ArrayList<>();
        for (Music music : musics) {
            titles.add(music.getTitle());
        }
        return titles.toString();
    }
}
