/*
 * Downloads each http path into its cache file on one worker thread, created on first use, so
 * requests run in the order they were queued. Per-path states live in a map guarded by the class
 * lock, while "downloaded" is judged by the cache file existing, so it lasts beyond the process
 * while waiting and downloading live only in memory. Each path has at most one listener; start,
 * progress and finish are posted on the main looper and the listener is looked up at delivery
 * time, so a replaced or released listener receives nothing. Bytes go to a ".part" file renamed
 * onto the target only after the whole body is read.
 */
package download;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.prisario.music.model.theme.DefaultColorTheme;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cache.FileCache;

/**
 * Downloads theme pictures (http paths) into the file cache, one at a time, and tells the
 * listener of each path. States: 0 not downloaded, 1 waiting, 2 downloading, 3 downloaded.
 */
public final class DownloadManager {
    public static final int STATE_IDLE = 0;
    public static final int STATE_WAITING = 1;
    public static final int STATE_DOWNLOADING = 2;
    public static final int STATE_DONE = 3;

    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Only waiting and downloading are taken from here; a recorded done is checked against the
     * file, and idle follows a failed attempt.
     */
    private static final Map<String, Integer> states = new HashMap<>();
    private static final Map<String, DownloadListener> listeners = new HashMap<>();
    private static ExecutorService executor;

    private DownloadManager() {
    }

    /**
     * Replaces any listener the path had before.
     */
    static synchronized void addListener(String path, DownloadListener listener) {
        listeners.put(path, listener);
    }

    private static synchronized DownloadListener listenerOf(String path) {
        return listeners.get(path);
    }

    private static synchronized void setState(String path, int state) {
        states.put(path, state);
    }

    /**
     * State of the path: downloaded when its cache file exists.
     */
    public static synchronized int getState(String path) {
        if (TextUtils.isEmpty(path)) {
            return STATE_IDLE;
        }
        Integer state = states.get(path);
        // A recorded done is not trusted: the file check below decides, so a deleted cache file
        // reads as idle again.
        if (state != null && state != STATE_DONE) {
            return state;
        }
        return new File(FileCache.getCachePath(path)).isFile() ? STATE_DONE : STATE_IDLE;
    }

    /**
     * State of the theme's picture; themes without a remote picture count as downloaded.
     */
    public static int getDownloadState(DefaultColorTheme theme) {
        // Only themes of source type 3 are looked up by path; a null theme or any other type
        // reports done.
        if (theme == null || theme.getSourceType() != 3) {
            return STATE_DONE;
        }
        return getState(theme.getPath());
    }

    public static boolean isCurrentTheme(String path, DefaultColorTheme theme) {
        return theme != null && path != null && path.equals(theme.getPath());
    }

    public static synchronized void download(final String path, DownloadListener listener) {
        if (listener != null) {
            // The listener is stored even when the path is already queued, so a reopened screen
            // takes over the callbacks of a running download.
            listeners.put(path, listener);
        }
        int state = getState(path);
        // A path already waiting or downloading is not queued a second time.
        if (state == STATE_WAITING || state == STATE_DOWNLOADING) {
            return;
        }
        // Marked waiting under the lock before queuing, so a second call made before the worker
        // starts already sees it.
        states.put(path, STATE_WAITING);
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(() -> run(path));
    }

    private static void run(final String path) {
        // Runs on the worker; each state change takes the class lock, while the network work below
        // runs without it.
        setState(path, STATE_DOWNLOADING);
        handler.post(() -> {
            DownloadListener listener = listenerOf(path);
            if (listener != null) {
                listener.onDownloadStart(path);
            }
        });
        int result = fetch(path);
        // A failed download returns to idle, so a later call can try again.
        setState(path, result == 0 ? STATE_DONE : STATE_IDLE);
        handler.post(() -> {
            DownloadListener listener = listenerOf(path);
            if (listener != null) {
                listener.onDownloadFinish(path, result);
            }
        });
    }

    private static int fetch(final String path) {
        File target = new File(FileCache.getCachePath(path));
        File parent = target.getParentFile();
        // Result 2 when the cache directory can't be created.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return 2;
        }
        File temp = new File(target.getPath() + ".part");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(path).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Any status outside 2xx fails with result 1 before a file is opened, e.g. 404 / 100
            // gives 4.
            if (connection.getResponseCode() / 100 != 2) {
                return 1;
            }
            // -1 when the server sends no length; passed on unchanged as the total in progress
            // calls.
            final long total = connection.getContentLength();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[16384];
                long done = 0;
                long lastPost = 0;
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    done += n;
                    long now = System.currentTimeMillis();
                    // Progress is posted at most about every 200 ms; the first chunk always posts
                    // because lastPost starts at 0, and the last chunk may not, so
                    // onDownloadFinish marks completion.
                    if (now - lastPost > 200) {
                        lastPost = now;
                        final long current = done;
                        handler.post(() -> {
                            DownloadListener listener = listenerOf(path);
                            if (listener != null) {
                                listener.onDownloadProgress(path, current, total);
                            }
                        });
                    }
                }
            }
            // The rename follows the closing of both streams, so the target name only ever holds a
            // complete file; a failed rename gives result 2.
            return temp.renameTo(target) ? 0 : 2;
        } catch (IOException | RuntimeException e) {
            // A connection or read error deletes the partial file and reports result 1.
            temp.delete();
            return 1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * The screen closes: listeners are dropped, downloads still running finish on their own.
     */
    public static synchronized void release() {
        // Only the listeners go; states and queued work are kept, so getState still reports
        // downloads begun before.
        listeners.clear();
    }
}
