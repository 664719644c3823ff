package util;

import android.util.Log;

/**
 * Formats a Throwable for the log.
 */
public final class ExceptionUtil {

    private ExceptionUtil() {
    }

    /**
     * The throwable and its stack trace as text; "null" for no throwable.
     */
    public static String describe(Throwable e) {
        if (e == null) {
            return "null";
        }
        return e + "\n" + Log.getStackTraceString(e);
    }
}
