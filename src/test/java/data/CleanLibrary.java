package data;

import android.database.sqlite.SQLiteDatabase;

import host.FreshProcess;
import host.SampleSongs;

import media.player.core.data.db.DatabaseManager;

/**
 * The app's singletons outlive a test in the test JVM: the application holder keeps the first
 * test's application and the database connection that test's file. A test that counts songs
 * points them at its own application and starts from an empty library.
 */
public final class CleanLibrary {

    private CleanLibrary() {
    }

    public static void clear() throws Exception {
        FreshProcess.reset();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            db.delete("music_playlist", null, null);
            db.delete("playlist", "_id > 1", null);
            db.delete("hide_folder", null, null);
            db.delete("album_picture", null, null);
            db.delete("musictbl", null, null);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /** Scans the music folder into the library; true when the scan finished within the tries of 50 ms. */
    public static boolean scan(int tries) throws Exception {
        final boolean[] done = new boolean[1];
        MediaDataLoader.getInstance().load(new MediaDataLoader.ScanListener() {
            @Override
            public void onScanProgress(int scanned, String path) {
            }

            @Override
            public void onScanFinished(int total, int added) {
                done[0] = true;
            }
        });
        for (int i = 0; i < tries && !done[0]; i++) {
            SampleSongs.settle(50);
        }
        return done[0];
    }
}
