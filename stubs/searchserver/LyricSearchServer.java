/*
 * Stand-in for the online lyric search server. The app asked the maker's lyric service for the
 * lyrics of a song by name, which is not available. This server really searches, but the lyric
 * files (.lrc, .txt) on this machine: those under the folder named by the setting
 * "lyric_search_location" in the preference file "search_server" (by default the device's shared
 * storage), four folders deep, whose file name holds a word of the query. Best matches first.
 */
package searchserver;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.lyric.LyricFiles;

public final class LyricSearchServer {
    public static final String PREFERENCE_NAME = "search_server";
    public static final String KEY_LOCATION = "lyric_search_location";

    private LyricSearchServer() {
    }

    public static File getLocation(Context context) {
        String location = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getString(KEY_LOCATION, null);
        return TextUtils.isEmpty(location) ? sharedStorage() : new File(location);
    }

    /** The root of the shared storage: the folder that holds the public Music, Download... folders. */
    static File sharedStorage() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getParentFile();
    }

    public static void setLocation(Context context, String location) {
        context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit().putString(KEY_LOCATION, location).apply();
    }

    /** The lyric files matching the query, best first; runs on the caller's (background) thread. */
    public static List<File> search(Context context, String query) {
        List<File> all = new ArrayList<>();
        LyricFiles.collect(getLocation(context), all, 4);
        return SearchMatcher.rank(all, query);
    }
}
