package util;

import android.util.Log;

/**
 * The debug switch and error logging. The switch is off in the shipped build, so the debug
 * branches stay silent; caught errors are always written to the log.
 */
public final class DebugConfig {

    public static final boolean DEBUG = false;

    private DebugConfig() {
    }

    public static void logError(String tag, Throwable e) {
        Log.e(tag, String.valueOf(e.getMessage()), e);
    }
}
