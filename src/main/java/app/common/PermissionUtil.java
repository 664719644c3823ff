package app.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * The background-running permission of the FAQ screen: exemption from battery optimisation.
 */
public final class PermissionUtil {

    private PermissionUtil() {
    }

    public static boolean isGranted(Activity activity) {
        return BackgroundPlayHelper.isAllowed(activity);
    }

    /**
     * Asks the system to exempt the app from battery optimisation; the answer comes back to the
     * activity's onActivityResult with requestCode. False when no screen could be opened.
     */
    public static boolean requestPermission(Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                Uri.parse("package:" + activity.getPackageName()));
        try {
            activity.startActivityForResult(intent, requestCode);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            try {
                activity.startActivityForResult(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS), requestCode);
                return true;
            } catch (ActivityNotFoundException | SecurityException e2) {
                return false;
            }
        }
    }
}
