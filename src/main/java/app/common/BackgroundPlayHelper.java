package app.common;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

/**
 * Whether the system lets the app keep playing in the background.
 */
public final class BackgroundPlayHelper {

    private BackgroundPlayHelper() {
    }

    /**
     * True when the app is exempt from battery optimisation (always true before Android 6,
     * which has no such optimisation).
     */
    public static boolean isAllowed(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm == null || pm.isIgnoringBatteryOptimizations(context.getPackageName());
    }
}
