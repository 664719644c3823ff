/*
 * Runs file deletions and renames one at a time on a shared background thread. It reports, on the
 * main thread, the list of items that succeeded together with its count. A failed item is left out
 * rather than reported, so the callback may get an empty list and zero.
 */
package app.lyric.task;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.prisario.music.entity.LyricFile;
import com.prisario.music.entity.Music;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.callback.LyricCallbacks.LyricResultCallback;

/**
 * File requests run in the background: deleting or renaming a lyric file, deleting songs' files.
 * The callback gets the results of the items that worked on the main thread.
 */
public final class LyricRequests {
    /**
     * Shared by all three request kinds, so they run in the order they were submitted.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Handed the results (in the background) before the callback runs.
     */
    public interface ResultHandler {
        void handle(List results);
    }

    private LyricRequests() {
    }

    private static void deliver(final LyricResultCallback callback, final List<LyricResult> results) {
        if (callback != null) {
            // With no callback nothing is posted; the count passed is always the list's size.
            handler.post(() -> callback.onResult(results, results.size()));
        }
    }

    public static void deleteLyric(final LyricFile lyricFile, final LyricResultCallback callback) {
        executor.execute(() -> {
            List<LyricResult> results = new ArrayList<>();
            File file = new File(lyricFile.getAbsolutePath());
            if (file.delete()) {
                results.add(new LyricResult(lyricFile));
            }
            deliver(callback, results);
        });
    }

    public static void renameLyric(final LyricFile lyricFile, final String newPath, final LyricResultCallback callback) {
        executor.execute(() -> {
            List<LyricResult> results = new ArrayList<>();
            File file = new File(lyricFile.getAbsolutePath());
            File target = new File(newPath);
            // An existing target is never overwritten; the rename then reports no result.
            if (!target.exists() && file.renameTo(target)) {
                results.add(new LyricResult(lyricFile));
            }
            deliver(callback, results);
        });
    }

    /**
     * Deletes the songs' files; the handler gets the results of the deleted ones.
     */
    public static void execute(final List<Music> musics, final ResultHandler resultHandler, final LyricResultCallback callback) {
        // Copied before the task is queued, so later changes to the caller's list do not affect
        // it.
        final List<Music> items = new ArrayList<>(musics);
        executor.execute(() -> {
            List<LyricResult> results = new ArrayList<>();
            for (Music music : items) {
                String path = music.getPath();
                // Songs without a path are skipped and are not counted as deleted.
                if (TextUtils.isEmpty(path)) {
                    continue;
                }
                File file = new File(path);
                // A file that is already gone counts as deleted.
                if (!file.exists() || file.delete()) {
                    results.add(new LyricResult(new LyricRequestItem(music)));
                }
            }
            if (resultHandler != null) {
                // Runs on the background thread with the same list, before the callback is posted.
                resultHandler.handle(results);
            }
            deliver(callback, results);
        });
    }
}
