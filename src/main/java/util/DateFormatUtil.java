package util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date and duration formatting.
 */
public final class DateFormatUtil {

    private DateFormatUtil() {
    }

    /**
     * The time in millis formatted with the pattern in the default locale.
     */
    public static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * A duration as m:ss, or h:mm:ss from one hour on. The locale picks the digits; null means
     * the default locale.
     */
    public static String formatDuration(long millis, Locale locale) {
        Locale l = locale == null ? Locale.getDefault() : locale;
        long totalSeconds = Math.max(0, millis) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = totalSeconds / 60 % 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(l, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(l, "%02d:%02d", minutes, seconds);
    }
}
