package app.base;

import com.prisario.music.entity.Music;

import skin.Theme;

/**
 * A live screen (activity, fragment or dialog) registered with PlayerManager. The player and the
 * theme store call these hooks on every registered page; each one does nothing unless overridden.
 */
public interface Page {

    /** The current theme changed, or the page has to apply it for the first time. */
    default void applyTheme(Theme theme) {
    }

    /** The playing song changed (also sent when its data was updated). */
    default void onMusicChanged(Music music) {
    }

    /** The play position moved, in milliseconds. */
    default void onPositionChanged(int position) {
    }

    default void onPlayStateChanged(boolean playing) {
    }

    default void onPlayModeChanged() {
    }

    /** The play queue was changed (reordered, added to, removed from). */
    default void refreshQueue() {
    }

    /** The play queue was emptied. */
    default void onQueueCleared() {
    }

    /** The library changed, so the page reloads what it shows. */
    default void reloadData() {
    }

    /** Data the page shows changed; obj says what, or is null. */
    default void onDataChanged(Object obj) {
    }

    /** An event posted through PlayerManager. */
    default void onEvent(Object event) {
    }
}
