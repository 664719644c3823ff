package permission;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The "draw over other apps" permission. A request opens the system page for it and remembers its
 * code for the activity; checkPermission, run when the activity comes back, reports the outcome of
 * that request once.
 */
public final class OverlayPermission {
    /** Code of the request each activity has sent and not yet checked. */
    private static final Map<Activity, Integer> pendingRequests = new WeakHashMap<>();

    private OverlayPermission() {
    }

    public static boolean hasPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /** Shows the tip, then opens the system page where the user grants the permission. */
    public static void requestPermission(Activity activity, String tip, int requestCode) {
        if (!TextUtils.isEmpty(tip)) {
            Toast.makeText(activity, tip, Toast.LENGTH_LONG).show();
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
        try {
            activity.startActivityForResult(intent, requestCode);
            pendingRequests.put(activity, requestCode);
        } catch (ActivityNotFoundException e) {
            // No settings page for it on this device: nothing is pending then.
        }
    }

    /**
     * When the activity sent a request with this code and has not checked it yet, clears it and
     * tells the callback whether the permission is now granted. Does nothing otherwise.
     */
    public static void checkPermission(Activity activity, int requestCode, PermissionCallback callback) {
        Integer pending = pendingRequests.get(activity);
        if (pending == null || pending != requestCode) {
            return;
        }
        pendingRequests.remove(activity);
        callback.onResult(hasPermission(activity));
    }
}
