package interceptor;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import java.util.List;

import media.music.musicplayer.mp3player.R;

/**
 * Stands between a PermissionRequest and the system dialog. When a permission was refused for good
 * (the system no longer asks), the system dialog would not show, so the user is sent to the app's
 * settings page to grant it there.
 */
public class PermissionInterceptor {

    /**
     * Called after the system answered. permanentlyDenied holds the refused permissions the system
     * will not ask for again.
     */
    public void onDenied(Activity activity, List<String> denied, List<String> permanentlyDenied) {
        if (permanentlyDenied.isEmpty()) {
            return;
        }
        Toast.makeText(activity, R.string.permission_title, Toast.LENGTH_LONG).show();
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Nowhere to send the user; the refusal stands.
        }
    }

    /** Whether the system will still show its dialog for this refused permission. */
    public boolean canAskAgain(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }
}
