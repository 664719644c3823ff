package app.callback;

import java.util.List;

/**
 * Callback types of the lyric and file requests.
 */
public final class LyricCallbacks {
    private LyricCallbacks() {
    }

    /**
     * Result of a batch of requests, on the main thread: the results of the items that worked
     * and their count.
     */
    public abstract static class LyricResultCallback {
        public abstract void onResult(List results, int successCount);
    }
}
