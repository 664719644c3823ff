package permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.lb.library.ApplicationHolder;

import media.music.musicplayer.mp3player.R;

/**
 * One special permission: 4 shows the player over the lock screen, 32 posts notifications.
 * getState is 0 when the permission is granted and 1 when it has to be asked for.
 */
public class PermissionItem {
    public static final int LOCK_SCREEN = 4;
    public static final int NOTIFICATION = 32;

    private final int code;
    private final Context context;

    private PermissionItem(int code, Context context) {
        this.code = code;
        this.context = context.getApplicationContext();
    }

    public static PermissionItem create(int code) {
        return new PermissionItem(code, ApplicationHolder.getInstance().getContext());
    }

    static PermissionItem create(Context context, int code) {
        return new PermissionItem(code, context);
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        if (code == LOCK_SCREEN) {
            return context.getString(R.string.permission_lock_screen);
        }
        return context.getString(R.string.bases_permission_notification);
    }

    public int getState() {
        if (code == NOTIFICATION) {
            boolean posting = Build.VERSION.SDK_INT < 33
                    || ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
            return posting && NotificationManagerCompat.from(context).areNotificationsEnabled() ? 0 : 1;
        }
        // Activities are shown over the lock screen through their window flags, which need no
        // grant.
        return 0;
    }
}
