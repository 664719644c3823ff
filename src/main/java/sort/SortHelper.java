package sort;

import app.common.MusicPreferences;

/**
 * Turns the stored sort choices into ORDER BY clauses of the music database. Only the keys listed
 * here reach SQL; an unknown key falls back to the title order.
 */
public class SortHelper {

    /**
     * A set's songs were put in a hand-made order (dragged or saved): the set now shows its own
     * order ("sort"), not reversed.
     */
    public static void notifySortChanged(int setId) {
        MusicPreferences.getInstance().setSortStyle(setId, "sort");
        MusicPreferences.getInstance().setSortReverse(setId, false, false);
    }

    /**
     * Order of the songs of a set. The columns are those of musictbl, read under the alias m; a
     * playlist's own order is the sort column of music_playlist, read under the alias mp.
     */
    public static String getMusicOrder(int setId, boolean forSelect) {
        // Recently played and most played keep their own order.
        if (setId == -2 && !forSelect) {
            return "m.last_played DESC";
        } else if (setId == -11 && !forSelect) {
            return "m.count DESC, m.last_played DESC";
        }
        String style = MusicPreferences.getInstance().getSortStyle(setId, forSelect);
        boolean reverse = MusicPreferences.getInstance().isSortReverse(setId, forSelect);
        return getMusicOrder(style, reverse, setId >= 1);
    }

    public static String getMusicOrder(String style, boolean reverse, boolean playlist) {
        String column;
        // Dates, play counts and sizes list the newest, most played and largest first.
        boolean descending = false;
        if ("title".equals(style)) {
            column = "m.title COLLATE NOCASE";
        } else if ("artist".equals(style)) {
            column = "m.artist COLLATE NOCASE";
        } else if ("album".equals(style)) {
            column = "m.album COLLATE NOCASE";
        } else if ("folder_name".equals(style)) {
            column = "m.folder_name COLLATE NOCASE";
        } else if ("year".equals(style)) {
            column = "m.year";
            descending = true;
        } else if ("track".equals(style)) {
            column = "m.track";
        } else if ("date".equals(style)) {
            column = "m.date";
            descending = true;
        } else if ("date_modified".equals(style)) {
            column = "m.date_modified";
            descending = true;
        } else if ("size".equals(style)) {
            column = "m.size";
            descending = true;
        } else if ("duration".equals(style)) {
            column = "m.duration";
        } else if ("count".equals(style)) {
            column = "m.count";
            descending = true;
        } else if ("sort".equals(style)) {
            column = playlist ? "mp.sort" : "m.sort";
        } else {
            column = "m.title COLLATE NOCASE";
        }
        if (reverse) {
            descending = !descending;
        }
        return column + (descending ? " DESC" : " ASC") + ", m.title COLLATE NOCASE ASC";
    }

    /**
     * Order of the album list (album sort dialog keys).
     */
    public static String getAlbumOrder() {
        String style = MusicPreferences.getInstance().getAlbumSortStyle();
        boolean reverse = MusicPreferences.getInstance().isAlbumSortReverse();
        String column;
        boolean descending = false;
        if ("year".equals(style)) {
            column = "year";
            descending = true;
        } else if ("artist".equals(style)) {
            column = "artist COLLATE NOCASE";
        } else if ("music_count".equals(style)) {
            column = "music_count";
            descending = true;
        } else if ("max(date)".equals(style)) {
            column = "max_date";
            descending = true;
        } else {
            column = "name COLLATE NOCASE";
        }
        return order(column, descending, reverse);
    }

    /**
     * Order of the artist list (artist sort dialog keys).
     */
    public static String getArtistOrder() {
        String style = MusicPreferences.getInstance().getArtistSortStyle();
        boolean reverse = MusicPreferences.getInstance().isArtistSortReverse();
        if ("music_count".equals(style)) {
            return order("music_count", true, reverse);
        } else if ("album_count".equals(style)) {
            return order("album_count", true, reverse);
        }
        return order("name COLLATE NOCASE", false, reverse);
    }

    /**
     * Order of the genre list, kept under "genre_sort" and "genre_sort_reverse".
     */
    public static String getGenreOrder() {
        String style = MusicPreferences.getInstance().getString("genre_sort", "genres");
        boolean reverse = MusicPreferences.getInstance().getBoolean("genre_sort_reverse", false);
        if ("music_count".equals(style)) {
            return order("music_count", true, reverse);
        }
        return order("name COLLATE NOCASE", false, reverse);
    }

    /**
     * Order of the folder list; the song pickers keep their own choice.
     */
    public static String getFolderOrder(boolean forSelect) {
        String style = MusicPreferences.getInstance().getFolderSortStyle(forSelect);
        boolean reverse = MusicPreferences.getInstance().isFolderSortReverse(forSelect);
        if ("amount".equals(style)) {
            return order("music_count", true, reverse);
        } else if ("date".equals(style)) {
            return order("max_date", true, reverse);
        }
        return order("folder_name COLLATE NOCASE", false, reverse);
    }

    /**
     * Order of the user playlists, kept under "playlist_sort" and "playlist_sort_reverse":
     * "default" is the order the user dragged them into.
     */
    public static String getPlaylistOrder() {
        String style = MusicPreferences.getInstance().getString("playlist_sort", "default");
        boolean reverse = MusicPreferences.getInstance().getBoolean("playlist_sort_reverse", false);
        if ("name".equals(style)) {
            return order("p.name COLLATE NOCASE", false, reverse);
        } else if ("amount".equals(style)) {
            return order("music_count", true, reverse);
        } else if ("date".equals(style)) {
            return order("p.date", true, reverse);
        }
        return order("p.sort", false, reverse) + ", p._id ASC";
    }

    private static String order(String column, boolean descending, boolean reverse) {
        return column + ((descending != reverse) ? " DESC" : " ASC");
    }
}
