package util;

import android.os.SystemClock;

/**
 * Guard against double taps: a click counts only when enough time has passed since the last
 * one that counted.
 */
public final class ClickUtil {

    private static final long MIN_INTERVAL = 500;
    private static long lastClickTime;

    private ClickUtil() {
    }

    /**
     * True when this click is accepted; the accepted click then starts a new interval.
     */
    public static synchronized boolean canClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_INTERVAL && now >= lastClickTime) {
            return false;
        }
        lastClickTime = now;
        return true;
    }
}
