/*
 * Stand-in for the online artwork (image) search server. The app searched the web for pictures
 * of a song or an album, which is not available. This server really searches, but the picture
 * files (jpg, jpeg, png, webp) on this machine: those under the folder named by the setting
 * "artwork_search_location" in the preference file "search_server" (by default the device's
 * shared storage), four folders deep, whose file name holds a word of the query. Best matches
 * first; a result is the picture's path, which the client previews as it would a download.
 */
package searchserver;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class ArtworkSearchServer {
    public static final String KEY_LOCATION = "artwork_search_location";

    private ArtworkSearchServer() {
    }

    public static File getLocation(Context context) {
        String location = context.getSharedPreferences(LyricSearchServer.PREFERENCE_NAME, Context.MODE_PRIVATE).getString(KEY_LOCATION, null);
        return TextUtils.isEmpty(location) ? LyricSearchServer.sharedStorage() : new File(location);
    }

    public static void setLocation(Context context, String location) {
        context.getSharedPreferences(LyricSearchServer.PREFERENCE_NAME, Context.MODE_PRIVATE).edit().putString(KEY_LOCATION, location).apply();
    }

    /** Paths of the pictures matching the query, best first; runs on the caller's (background) thread. */
    public static List<String> search(Context context, String query) {
        List<File> all = new ArrayList<>();
        collect(getLocation(context), all, 4);
        List<String> paths = new ArrayList<>();
        for (File file : SearchMatcher.rank(all, query)) {
            paths.add(file.getAbsolutePath());
        }
        return paths;
    }

    private static void collect(File dir, List<File> out, int depth) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            String name = child.getName().toLowerCase(Locale.US);
            if (child.isDirectory()) {
                if (depth > 0 && !name.startsWith(".")) {
                    collect(child, out, depth - 1);
                }
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".webp")) {
                out.add(child);
            }
        }
    }
}
