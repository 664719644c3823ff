package data;

import app.common.MusicPreferences;

/**
 * How many songs the automatic lists (recently added, recently played, most played) keep. The
 * type is the row of the limit dialog: rows 0 to 6 stand for 50, 100, 200, 300, 500, 1000 songs
 * and no limit; row 7 is a count the user typed.
 */
public class PlaylistLimitSettings {

    private static final int[] LIMITS = {50, 100, 200, 300, 500, 1000, -1};
    private static final int TYPE_CUSTOM = 7;

    public static int getLimitType() {
        return MusicPreferences.getInstance().getInt("playlist_limit_type", 1);
    }

    public static int getLimitCount() {
        return MusicPreferences.getInstance().getInt("playlist_limit_count", -1);
    }

    public static void saveLimit(int type, int count) {
        MusicPreferences.getInstance().putInt("playlist_limit_type", type);
        MusicPreferences.getInstance().putInt("playlist_limit_count", count);
    }

    /**
     * The number of songs an automatic list shows, or -1 for all of them.
     */
    public static int getLimit() {
        int type = getLimitType();
        if (type == TYPE_CUSTOM) {
            int count = getLimitCount();
            return count > 0 ? count : -1;
        }
        return type >= 0 && type < LIMITS.length ? LIMITS[type] : -1;
    }
}
