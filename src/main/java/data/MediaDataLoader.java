/*
 * Loads the media store into musictbl in the background, one load at a time on a private single
 * thread. rescan first asks the system scanner to look at the music folder's files and starts a
 * load once every file has been reported. loadNow reads the audio rows into ContentValues keyed by
 * column name. save then compares them with the stored rows by file path, inside one transaction.
 * Progress and the final result are posted to the main thread, where the player also hears that
 * the music list changed.
 */
package data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.lb.library.ApplicationHolder;
import com.prisario.music.service.GenresUpdateService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import media.player.core.data.db.DatabaseManager;
import player.PlayerManager;

/**
 * Reads the songs of the system media store into musictbl: new songs are added, changed files
 * are read again and songs whose files are gone leave the library (and their playlists). The id
 * of a row is the media store id, which GenresUpdateService relies on to fill the genres.
 */
public class MediaDataLoader {

    /**
     * Told how far a load went; called on the main thread.
     */
    public interface ScanListener {

        /**
         * scanned is the number of usable rows read so far, and path is the file of the latest
         * one.
         */
        void onScanProgress(int scanned, String path);

        /**
         * total is the count of rows read from the media store and added the count of rows newly
         * inserted; both are 0 when the query failed.
         */
        void onScanFinished(int total, int added);
    }

    /**
     * readRow reads these columns by index, so this order and its indices must change together.
     */
    private static final String[] PROJECTION = {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.SIZE,
            MediaStore.Audio.Media.DATE_ADDED,
            MediaStore.Audio.Media.DATE_MODIFIED,
            MediaStore.Audio.Media.TRACK,
            MediaStore.Audio.Media.YEAR,
            MediaStore.Audio.Media.MIME_TYPE,
            MediaStore.Audio.Media.IS_RINGTONE
    };

    private static MediaDataLoader instance;

    /**
     * One worker thread, so a load asked for during another waits and runs after it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile so that isLoading, called from any thread, sees the worker's writes.
     */
    private volatile boolean loading;

    private MediaDataLoader() {
    }

    public static synchronized MediaDataLoader getInstance() {
        if (instance == null) {
            instance = new MediaDataLoader();
        }
        return instance;
    }

    /**
     * The entry of MusicUtil.rescanMedia: asks the system scanner to look at the music folder
     * again (all of it when full), then loads the media store into the library.
     */
    public static void rescan(boolean full) {
        Context context = ApplicationHolder.getInstance().getContext();
        File musicDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        List<String> paths = new ArrayList<>();
        // A full rescan walks subfolders; otherwise only the files directly in the music folder
        // are sent.
        collectFiles(musicDir, paths, full);
        if (!paths.isEmpty()) {
            // scanFile calls back once per path; the counter lets only the last callback start the
            // load.
            final AtomicInteger remaining = new AtomicInteger(paths.size());
            try {
                MediaScannerConnection.scanFile(context, paths.toArray(new String[0]), null,
                        (path, uri) -> {
                            if (remaining.decrementAndGet() == 0) {
                                getInstance().load();
                            }
                        });
                // Returns so that the load below does not run a second time; the callback starts
                // it.
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached when the folder held no files or scanFile threw, so the media store is read as
        // it is.
        getInstance().load();
    }

    private static void collectFiles(File dir, List<String> paths, boolean recursive) {
        // listFiles gives null for a missing or unreadable folder, and the walk then adds nothing.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                if (recursive) {
                    collectFiles(file, paths, true);
                }
            } else {
                paths.add(file.getAbsolutePath());
            }
        }
    }

    public boolean isLoading() {
        return loading;
    }

    public void load() {
        load(null);
    }

    /**
     * Loads in the background; loads asked for while one runs run after it.
     */
    public void load(final ScanListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Set inside the task, so isLoading stays false while a load is only waiting in
                // the queue.
                loading = true;
                try {
                    loadNow(listener);
                } finally {
                    loading = false;
                }
            }
        });
    }

    private void loadNow(final ScanListener listener) {
        Context context = ApplicationHolder.getInstance().getContext();
        ContentResolver resolver = context.getContentResolver();
        List<ContentValues> rows = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Only rows flagged as music are read, newest added first.
            cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                    MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                ContentValues row = readRow(cursor);
                if (row == null) {
                    continue;
                }
                rows.add(row);
                if (listener != null) {
                    // Copied into final locals because the posted lambda runs later on the main
                    // thread.
                    final int scanned = rows.size();
                    final String path = row.getAsString("data");
                    mainHandler.post(() -> listener.onScanProgress(scanned, path));
                }
            }
        } catch (Exception e) {
            // No permission yet, or no media store: the library stays as it is.
            e.printStackTrace();
            // The listener still hears that the load ended, with both counts at 0.
            if (listener != null) {
                mainHandler.post(() -> listener.onScanFinished(0, 0));
            }
            return;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The write runs on this loader thread.
        final int added = save(rows);
        if (added > 0) {
            // New rows are stored with the genre Unknown, so the genre service only starts when
            // something was added.
            GenresUpdateService.start(context);
        }
        mainHandler.post(() -> {
            PlayerManager.getInstance().notifyMusicListChanged();
            if (listener != null) {
                listener.onScanFinished(rows.size(), added);
            }
        });
    }

    private static ContentValues readRow(Cursor cursor) {
        // Index 5 is DATA in PROJECTION; a row without a path is dropped and counts toward neither
        // total.
        String path = cursor.getString(5);
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        ContentValues values = new ContentValues();
        values.put("_id", cursor.getLong(0));
        // An empty title falls back to the file name without its extension, e.g. "track.mp3" gives
        // "track".
        values.put("title", emptyAs(cursor.getString(1), fileTitle(file)));
        values.put("artist", emptyAs(cursor.getString(2), MediaStore.UNKNOWN_STRING));
        values.put("album", emptyAs(cursor.getString(3), MediaStore.UNKNOWN_STRING));
        values.put("album_id", cursor.getLong(4));
        values.put("data", path);
        values.put("folder_path", parent == null ? "" : parent.getAbsolutePath());
        values.put("folder_name", parent == null ? "" : parent.getName());
        // A key derived from the folder's path string; the hash can be negative.
        values.put("bucket_id", parent == null ? 0 : parent.getAbsolutePath().hashCode());
        values.put("duration", cursor.getLong(6));
        values.put("size", cursor.getLong(7));
        // The media store counts seconds, the library milliseconds.
        values.put("date", cursor.getLong(8) * 1000L);
        values.put("date_modified", cursor.getLong(9) * 1000L);
        // The media store keeps the disc in the thousands.
        values.put("track", cursor.getInt(10) % 1000);
        values.put("year", cursor.getInt(11));
        values.put("mime_type", cursor.getString(12));
        values.put("is_ringtone", cursor.getInt(13));
        return values;
    }

    private static String emptyAs(String value, String fallback) {
        return TextUtils.isEmpty(value) ? fallback : value;
    }

    private static String fileTitle(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps names that start with a dot whole, so ".song" stays ".song".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * Writes the rows into musictbl in one transaction; returns how many songs are new.
     */
    private static int save(List<ContentValues> rows) {
        int added = 0;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        db.beginTransaction();
        try {
            // The stored rows keyed by path, each with its id and its last modified time.
            Map<String, long[]> known = new HashMap<>();
            try (Cursor cursor = db.rawQuery("SELECT _id, data, date_modified FROM musictbl", null)) {
                while (cursor.moveToNext()) {
                    known.put(cursor.getString(1), new long[]{cursor.getLong(0), cursor.getLong(2)});
                }
            }
            Set<String> seen = new HashSet<>();
            for (ContentValues row : rows) {
                String path = row.getAsString("data");
                seen.add(path);
                long[] stored = known.get(path);
                // A path not in the table is a new song.
                if (stored == null) {
                    // The genre is filled afterwards by GenresUpdateService.
                    row.put("genres", "Unknown");
                    row.put("type", 1);
                    long id = db.insertWithOnConflict("musictbl", null, row, SQLiteDatabase.CONFLICT_IGNORE);
                    if (id == -1) {
                        // The media id is taken by a song the app added itself: a new id then.
                        row.remove("_id");
                        // Without _id, SQLite picks a fresh row id; if this insert is also
                        // refused, the song is not counted.
                        id = db.insertWithOnConflict("musictbl", null, row, SQLiteDatabase.CONFLICT_IGNORE);
                    }
                    if (id != -1) {
                        added++;
                    }
                } else if (stored[1] != row.getAsLong("date_modified")) {
                    // A changed file: its tags are read again, its id and the user's data stay.
                    row.remove("_id");
                    // Removing _id and date keeps the row's id and added date. Columns not read
                    // here (genres, type, play counts, artwork, lyric, sort) keep their values as
                    // well.
                    row.remove("date");
                    db.update("musictbl", row, "_id = ?", new String[]{String.valueOf(stored[0])});
                }
            }
            for (Map.Entry<String, long[]> entry : known.entrySet()) {
                String path = entry.getKey();
                // A row survives when the media store listed it or its file still exists, so a
                // song missing from the query but present on disk is kept.
                if (seen.contains(path) || path == null || new File(path).exists()) {
                    continue;
                }
                String[] id = {String.valueOf(entry.getValue()[0])};
                // The song's playlist links are deleted before its row.
                db.delete("music_playlist", "music_id = ?", id);
                db.delete("musictbl", "_id = ?", id);
            }
            // Without this, for example when a statement throws, endTransaction rolls back every
            // write of this call.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            // Gives back the connection opened at the top.
            DatabaseManager.getInstance().closeDatabase();
        }
        return added;
    }
}
