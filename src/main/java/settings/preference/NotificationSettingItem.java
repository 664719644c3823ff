package settings.preference;

import android.view.View;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseActivity;

import media.music.musicplayer.mp3player.R;

import permission.PermissionItem;
import permission.PermissionManager;

import skin.Theme;

/**
 * Notice row shown while the app may not post notifications, which the playback controls need. A
 * tap opens the system page for it; the row is checked again when the screen comes back.
 */
public class NotificationSettingItem extends PreferenceBase implements View.OnClickListener {
    private final TextView row;

    public NotificationSettingItem(BaseActivity activity) {
        super(activity);
        row = addTopRow(R.string.bases_notification_tip);
        row.setOnClickListener(this);
        updateState();
    }

    private void updateState() {
        int state = PermissionManager.getInstance().getPermission(activity, PermissionItem.NOTIFICATION).getState();
        row.setVisibility(state == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        PermissionManager manager = PermissionManager.getInstance();
        manager.requestPermission(activity, manager.getPermission(activity, PermissionItem.NOTIFICATION));
    }

    @Override
    public void applyTheme(Theme theme) {
        row.setTextColor(theme.getColor());
    }

    @Override
    public void onStart() {
        updateState();
    }
}
