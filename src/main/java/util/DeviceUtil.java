package util;

import android.os.Build;

/**
 * Device and OS capability checks.
 */
public final class DeviceUtil {

    private DeviceUtil() {
    }

    /**
     * True where the app's own lock screen should be off by default: from Android 10 on, starting
     * an activity from the background over the keyguard is restricted.
     */
    public static boolean isLockScreenUnsupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * True where the notification may still use the old, custom-coloured style: before Android
     * 12, which draws media notifications itself.
     */
    public static boolean supportsOldNotificationStyle() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S;
    }

    /**
     * True from Android 13, where posting notifications needs a runtime permission.
     */
    public static boolean requiresNotificationPermission() {
        return Build.VERSION.SDK_INT >= 33;
    }
}
