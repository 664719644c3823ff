/*
 * Exercises PreferenceStore on its own named file, then the song progress pair of
 * MusicPreferences. Two keys are written first. That lets the single putAllAndRemove call be seen
 * both to remove one through a null value and to drop the other by name. The remaining entries are
 * read back by their types.
 */
package storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import host.FreshProcess;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

import app.common.MusicPreferences;

@RunWith(RobolectricTestRunner.class)
public class PreferenceStoreTest {

    /**
     * One edit stores each value by its type, a null value and the named key are removed, and a
     * song's resume position (id and progress in one string) reads back through MusicPreferences.
     */
    @Test
    public void valuesRoundTripByTypeAndNullsRemove() throws Exception {
        FreshProcess.reset();
        PreferenceStore store = new PreferenceStore("run7_store");
        store.putString("old", "x");
        store.putString("drop", "y");
        // LinkedHashMap accepts the null value that marks "old" for removal.
        Map<String, Object> values = new LinkedHashMap<>();
        values.put("count", 3);
        // The L and f suffixes box these as Long and Float, so each is stored under the type its
        // getter reads.
        values.put("time", 5L);
        values.put("ratio", 1.5f);
        values.put("on", true);
        values.put("name", "rock");
        values.put("old", null);
        // "drop" is removed by name in the same call that writes the map.
        store.putAllAndRemove(values, "drop");
        assertEquals(3, store.getInt("count", 0));
        assertEquals(5L, store.getLong("time", 0));
        assertEquals(1.5f, store.getFloat("ratio", 0), 0f);
        assertTrue(store.getBoolean("on", false));
        assertEquals("rock", store.getString("name", null));
        assertFalse(store.contains("old"));
        assertFalse(store.contains("drop"));

        MusicPreferences.getInstance().setMusicProgress(-1, 0);
        // A negative id of -1 survives being packed into one string with its progress.
        assertEquals(-1, MusicPreferences.getInstance().getMusicProgress()[0]);
        MusicPreferences.getInstance().setMusicProgress(42, 15300);
        // Index 0 is the song id and index 1 the progress, here 42 and 15300.
        int[] progress = MusicPreferences.getInstance().getMusicProgress();
        assertEquals(42, progress[0]);
        assertEquals(15300, progress[1]);
    }
}
