/*
 * Stand-in for the remote theme catalogue. The app fetched its list of downloadable themes from
 * the maker's server, which is not available. This loader serves a catalogue from a file on this
 * machine instead: the JSON file (or a folder holding "themes.json") named by the setting
 * "theme_catalogue_location" in the preference file "theme_data"; when that is unset, the system
 * property "themedata.location". Without either, or when the file can't be read, it serves the
 * catalogue bundled with the app (assets/skin/themes.json).
 */
package themedata;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import com.lb.library.ApplicationHolder;

import loader.LoadTask;

import onlineconfig.ConfigPolicy;

public class ThemeDataLoader implements LoadTask.DataLoader {
    /** Preference file and key of the catalogue's location. */
    public static final String PREFERENCE_NAME = "theme_data";
    public static final String KEY_LOCATION = "theme_catalogue_location";
    /** System property read when the preference is unset. */
    public static final String PROPERTY_LOCATION = "themedata.location";
    /** The catalogue shipped with the app. */
    public static final String BUNDLED_CATALOGUE = "skin/themes.json";

    public ThemeDataLoader() {
    }

    /** Where the catalogue is read from, or null when only the bundled one is served. */
    public static String getLocation(Context context) {
        String location = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)
                .getString(KEY_LOCATION, null);
        if (TextUtils.isEmpty(location)) {
            location = System.getProperty(PROPERTY_LOCATION);
        }
        return TextUtils.isEmpty(location) ? null : location;
    }

    public static void setLocation(Context context, String location) {
        context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_LOCATION, location).apply();
    }

    /**
     * Opens the catalogue. The server's copy (fromRemote) and the cached copy are the same file
     * here, so both read the configured file, and the bundled catalogue when it can't be read. No
     * version check is needed for a local file, so the checker is not asked.
     */
    @Override
    public InputStream open(boolean fromRemote, ConfigPolicy checker) throws IOException {
        Context context = ApplicationHolder.getInstance().getApplication();
        String location = getLocation(context);
        if (location != null) {
            File file = new File(location);
            if (file.isDirectory()) {
                file = new File(file, "themes.json");
            }
            if (file.isFile() && file.canRead()) {
                return new FileInputStream(file);
            }
        }
        return context.getAssets().open(BUNDLED_CATALOGUE);
    }
}
