package player;

/**
 * Time text for the lock screen, the same as {@link MusicUtil#formatTime(long)}.
 */
public final class TimeUtil {
    private TimeUtil() {
    }

    public static String formatTime(long millis) {
        return MusicUtil.formatTime(millis);
    }
}
