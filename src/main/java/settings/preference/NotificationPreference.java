/*
 * Controls the notification rows: a row that asks for notification permission, an old-style
 * notification toggle and a colored notification toggle. The permission row hides itself once the
 * permission is granted. This is checked again on every onStart, so a grant made in system
 * settings is noticed. The colored toggle is enabled only when the device has no old-style option
 * or the old style is selected. Style changes are sent to MusicPlayService as actions.
 */
package settings.preference;

import android.content.DialogInterface;
import android.view.View;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.service.MusicPlayService;
import com.prisario.music.view.PreferenceItemView;

import util.ViewUtils;
import util.DeviceUtil;
import util.ClickUtil;

import permission.PermissionItem;
import permission.PermissionManager;

import media.music.musicplayer.mp3player.R;

import dialog.DialogManager;
import dialog.AlertDialogUtil;
import app.common.DialogFactory;
import app.common.MusicPreferences;

public class NotificationPreference extends PreferenceBase implements PreferenceItemView.OnPreferenceChangedListener, View.OnClickListener {
    private final PreferenceItemView notificationItem;
    private final View notificationDivider;
    private final PreferenceItemView colorNotificationItem;
    private final PreferenceItemView oldNotificationItem;
    private final View oldNotificationDivider;
    private final PermissionManager permissionManager;

    public NotificationPreference(BaseActivity activity) {
        super(activity);
        this.permissionManager = PermissionManager.getInstance();
        this.notificationItem = activity.findViewById(R.id.preference_use_notification);
        this.notificationItem.setOnClickListener(this);
        this.notificationDivider = activity.findViewById(R.id.preference_use_notification_divider);
        this.oldNotificationItem = activity.findViewById(R.id.preference_use_old_notification);
        this.oldNotificationDivider = activity.findViewById(R.id.preference_use_old_notification_divider);
        this.colorNotificationItem = activity.findViewById(R.id.preference_use_color_notification);
        this.colorNotificationItem.setOnPreferenceChangedListener(this);
        // Where the old style is unsupported, the toggle and its divider are hidden and the toggle
        // gets no click listener.
        if (DeviceUtil.supportsOldNotificationStyle()) {
            this.oldNotificationItem.setOnClickListener(this);
        } else {
            this.oldNotificationItem.setVisibility(View.GONE);
            this.oldNotificationDivider.setVisibility(View.GONE);
        }
        // Sets the initial enabled state of the colored toggle from the old-style row's current
        // selection.
        updateColorItem(this.oldNotificationItem.isSelected());
    }

    // the notification item asks for the permission and is hidden once it is granted
    private void updateNotificationState() {
        // The previous visibility is read before hiding. The service update below then fires only
        // when the row goes from shown to hidden, not on every start.
        boolean wasGone = ViewUtils.isGone(this.notificationItem);
        // A state of 0 is read as granted.
        boolean granted = this.permissionManager.getPermission(this.activity, PermissionItem.NOTIFICATION).getState() == 0;
        ViewUtils.setGone(this.notificationItem, granted);
        ViewUtils.setGone(this.notificationDivider, granted);
        // The running service is told to update its notification once permission first appears;
        // nothing is sent if the service is not running.
        if (!wasGone && granted && MusicPlayService.isRunning()) {
            MusicPlayService.sendAction(this.activity, "ACTION_UPDATE_NOTIFICATION");
        }
    }

    private void updateColorItem(boolean styleVisible) {
        // For example, with the old style supported but unselected, the colored toggle is
        // disabled. Without old-style support it is always enabled.
        ViewUtils.setEnabled(this.colorNotificationItem, !DeviceUtil.supportsOldNotificationStyle() || styleVisible);
    }

    private void showNotificationPermissionDialog(final PermissionItem permissionItem) {
        AlertDialogUtil.AlertDialogBuilder builder = DialogFactory.createBuilder(this.activity);
        builder.title = this.activity.getString(R.string.float_window_permission_title);
        builder.message = this.activity.getString(R.string.notification_permission_tip, permissionItem.getName());
        builder.positiveText = this.activity.getString(R.string.permission_open);
        builder.negativeText = this.activity.getString(R.string.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming requests the permission, stops the notification tip from showing
                // again, then closes the dialog.
                permissionManager.requestPermission(NotificationPreference.this.activity, permissionItem);
                MusicPreferences.getInstance().setShowNotificationTip(false);
                DialogManager.dismiss();
            }
        };
        AlertDialogUtil.show(this.activity, builder);
    }

    @Override
    public void onPreferenceChanged(PreferenceItemView view, boolean selected) {
        if (view.getId() == R.id.preference_use_color_notification) {
            MusicPlayService.sendAction(this.activity, "ACTION_NOTIFICATION_STYLE");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        this.updateNotificationState();
    }

    @Override
    public void onClick(View v) {
        if (v == this.notificationItem) {
            // The permission row only opens the request dialog, gated by ClickUtil.canClick.
            if (ClickUtil.canClick()) {
                showNotificationPermissionDialog(PermissionItem.create(PermissionItem.NOTIFICATION));
                return;
            }
        } else if (v == this.oldNotificationItem) {
            boolean selected = this.oldNotificationItem.isSelected();
            boolean toSelected = !selected;
            // The old style toggles directly in three cases: the device needs no notification
            // permission, the permission row is not visible, or the tap turns the style off. Only
            // turning it on while the permission row is visible shows the request dialog instead.
            if (!DeviceUtil.requiresNotificationPermission() || !ViewUtils.isVisible(this.notificationItem) || selected) {
                this.oldNotificationItem.setSelected(toSelected);
                updateColorItem(toSelected);
                // The service is told only after the row and the colored toggle have been updated.
                MusicPlayService.sendAction(this.activity, "ACTION_NOTIFICATION_STYLE");
            } else if (ClickUtil.canClick()) {
                showNotificationPermissionDialog(PermissionItem.create(PermissionItem.NOTIFICATION));
            }
        }
    }
}
