/*
 * Shows a notice row at the top of the settings list only while the storage or audio permissions
 * are missing, and asks for them when the row is tapped. The row's visibility is checked again at
 * construction, on every start of the screen and on a granted event.
 */
package settings.preference;

import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseActivity;

import event.PermissionGrantedEvent;

import manifest.AppPermissions;

import media.music.musicplayer.mp3player.R;

import pub.devrel.easypermissions.EasyPermissions;

import skin.Theme;

/**
 * Notice row shown while the app cannot read the music files. A tap asks for the permissions
 * (request 11); the settings screen sends PermissionGrantedEvent once they are granted.
 */
public class StoragePermissionItem extends PreferenceBase implements View.OnClickListener {
    /**
     * From API 33 on, the audio permissions are checked; older versions check read and write
     * storage instead.
     */
    public static final String[] PERMISSIONS = Build.VERSION.SDK_INT >= 33 ? AppPermissions.audioPermissions()
            : new String[]{AppPermissions.readStoragePermission(), AppPermissions.writeStoragePermission()};

    private final TextView row;

    public StoragePermissionItem(BaseActivity activity) {
        super(activity);
        row = addTopRow(R.string.grant_permission);
        row.setOnClickListener(this);
        updateState();
    }

    private void updateState() {
        row.setVisibility(EasyPermissions.hasPermissions(activity, PERMISSIONS) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Only starts the request; the row is refreshed later by onEvent or onStart, not here.
        EasyPermissions.requestPermissions(activity, activity.getString(R.string.permission_title), 11, PERMISSIONS);
    }

    @Override
    public void applyTheme(Theme theme) {
        row.setTextColor(theme.getColor());
    }

    @Override
    public void onEvent(Object event) {
        if (event instanceof PermissionGrantedEvent) {
            updateState();
        }
    }

    @Override
    public void onStart() {
        updateState();
    }
}
