package app.lyric;

import android.content.Context;

import app.lyric.model.LyricInfo;

/**
 * Receives the result of {@link app.lyric.loader.LyricLoader#load}. Calls arrive on the main
 * thread.
 */
public interface LyricListener {

    /**
     * Whether the listener still wants results for screens of this context.
     */
    default boolean isAttachedTo(Context context) {
        return true;
    }

    /**
     * Asked before the lookup; false drops it.
     */
    boolean canSearch(LyricSearchRequest request);

    void onLyricLoading(LyricSearchRequest request);

    void onLyricLoaded(LyricSearchRequest request, LyricInfo info);
}
