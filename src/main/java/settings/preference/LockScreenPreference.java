/*
 * Manages the lock-screen player settings: the on/off switch, the clock time format and the
 * background source. The switch depends on both a stored choice and a system permission, so two
 * flags are kept. One is the enabled value itself. The other is "preference_lock_screen_wanted",
 * which remembers that the user asked for the feature even while permission is missing.
 * syncLockScreen reconciles the two with the permission on start and resume, and pendingPermission
 * routes the resume after a permission request to enabling instead. Both choice dialogs write
 * straight to MusicPreferences and refresh their row summaries.
 */
package settings.preference;

import android.view.View;
import android.widget.AdapterView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;

import util.DeviceUtil;
import util.ClickUtil;
import util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import permission.PermissionItem;
import permission.PermissionManager;

import media.music.musicplayer.mp3player.R;

import dialog.DialogManager;
import dialog.ChoiceDialogUtils;
import app.common.DialogFactory;
import app.common.MusicPreferences;

import app.dialog.LockScreenPermissionDialog;
import event.PermissionChangedEvent;
import player.LockScreenHelper;

public class LockScreenPreference extends PreferenceBase implements View.OnClickListener {
    private PreferenceItemView lockScreenItem;
    private PreferenceItemView lockBackgroundItem;
    private PreferenceItemView timeFormatItem;
    private final PermissionManager lockPermissionManager;
    /**
     * Set between confirming the permission dialog and the next onResume. While it is set, onStart
     * skips syncLockScreen and onResume checks the outcome of the request instead.
     */
    private boolean pendingPermission;

    public LockScreenPreference(BaseActivity activity) {
        super(activity);
        this.lockPermissionManager = PermissionManager.getInstance();
        this.lockScreenItem = activity.findViewById(R.id.preference_lock_screen);
        // The row defaults to on unless DeviceUtil reports the lock screen as unsupported.
        this.lockScreenItem.setDefaultValue(!DeviceUtil.isLockScreenUnsupported());
        this.lockScreenItem.setOnClickListener(this);
        this.timeFormatItem = activity.findViewById(R.id.preference_lock_time_format);
        this.timeFormatItem.setOnClickListener(this);
        this.updateTimeFormatSummary();
        this.lockBackgroundItem = activity.findViewById(R.id.preference_lock_background);
        this.lockBackgroundItem.setOnClickListener(this);
        this.updateBackgroundSummary();
    }

    private boolean isSystemLockAllowed() {
        // A state of 0 is read as granted; any other state means the lock-screen permission is
        // missing.
        return this.lockPermissionManager.getPermission(this.activity, PermissionItem.LOCK_SCREEN).getState() == 0;
    }

    private boolean isLockScreenWanted() {
        // Reads false when the flag was never stored.
        return MusicPreferences.getInstance().getBoolean("preference_lock_screen_wanted", false);
    }

    private void requestLockPermission() {
        PermissionItem permission = this.lockPermissionManager.getPermission(this.activity, PermissionItem.LOCK_SCREEN);
        LockScreenPermissionDialog dialog = LockScreenPermissionDialog.newInstance(permission.getName());
        dialog.setCallback(new LockScreenPermissionDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // The flag is set before the request so the onResume that follows the system
                // permission screen can check the result. It is cleared again and a toast shown if
                // requestPermission returns false.
                LockScreenPreference.this.pendingPermission = true;
                if (!LockScreenPreference.this.lockPermissionManager.requestPermission(LockScreenPreference.this.activity, permission)) {
                    LockScreenPreference.this.pendingPermission = false;
                    ToastUtil.show(LockScreenPreference.this.activity, R.string.open_permission_failed);
                }
            }
        });
        dialog.show(this.activity.getSupportFragmentManager(), null);
    }

    private void updateBackgroundSummary() {
        // Stored value 0 means the theme background. Any other value, including the default 1,
        // shows the artwork summary.
        if (MusicPreferences.getInstance().getInt("lock_background", 1) == 0) {
            this.lockBackgroundItem.setSummeryOn(this.activity.getString(R.string.lock_screen_theme));
        } else {
            this.lockBackgroundItem.setSummeryOn(this.activity.getString(R.string.lock_screen_artwork));
        }
    }

    private void setLockScreenEnabled(boolean enabled) {
        MusicPreferences.getInstance().setLockScreen(enabled);
        this.lockScreenItem.refreshValue(false);
        // The stored value is written before the row and LockScreenHelper are refreshed.
        LockScreenHelper.getInstance().refresh();
    }

    private void setLockScreenWanted(boolean wanted) {
        MusicPreferences.getInstance().putBoolean("preference_lock_screen_wanted", wanted);
    }

    private void updateTimeFormatSummary() {
        int index = MusicPreferences.getInstance().getLockTimeFormat();
        String[] array = this.activity.getResources().getStringArray(R.array.time_format_array);
        // The stored format value indexes time_format_array directly, so it must stay within that
        // array's bounds.
        this.timeFormatItem.setSummeryOn(array[index]);
    }

    private void syncLockScreen() {
        // If the feature is enabled and allowed, only the wish is recorded. If it is enabled
        // without permission, the wish is recorded and the feature is turned off so it can come
        // back later. If it is disabled but allowed and wished for, for example after permission
        // is granted in system settings, it is turned back on. Disabled and not wished for is left
        // alone.
        boolean allowed = isSystemLockAllowed();
        boolean enabled = MusicPreferences.getInstance().isLockScreen();
        if (enabled && allowed) {
            setLockScreenWanted(true);
        } else if (enabled) {
            setLockScreenWanted(true);
            setLockScreenEnabled(false);
        } else if (allowed && isLockScreenWanted()) {
            setLockScreenEnabled(true);
        }
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        if (event instanceof PermissionChangedEvent) {
            // A permission change reported from elsewhere makes the switch row reload its value.
            this.lockScreenItem.refreshValue(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingPermission) {
            // The flag is cleared first. If permission is now granted, the feature is recorded as
            // wanted and enabled. Otherwise nothing changes, and later starts run the normal sync.
            pendingPermission = false;
            if (isSystemLockAllowed()) {
                setLockScreenWanted(true);
                setLockScreenEnabled(true);
            }
        } else {
            syncLockScreen();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Running the sync from both onStart and onResume gives the same result as running it
        // once. After each branch, a second run either repeats the same write or changes nothing.
        if (!pendingPermission) {
            syncLockScreen();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.preference_lock_time_format) {
            if (ClickUtil.canClick()) {
                List<String> list = new ArrayList<>(2);
                list.add(activity.getString(R.string.time_format_auto));
                list.add(activity.getString(R.string.time_format_12));
                list.add(activity.getString(R.string.time_format_24));
                ChoiceDialogUtils.Config config = DialogFactory.createChoice(this.activity);
                config.items = list;
                // the list is ordered auto, 12, 24 while the stored value is shifted by one
                config.selectedIndex = (MusicPreferences.getInstance().getLockTimeFormat() + 1) % 3;
                config.onItemClickListener = new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        DialogManager.dismiss();
                        // Inverse of the mapping above: position 0 (auto) stores 2, position 1
                        // (12-hour) stores 0, and position 2 (24-hour) stores 1. For example,
                        // stored 2 opens with (2+1)%3 = 0, the auto item, selected.
                        int index = (position + 2) % 3;
                        MusicPreferences.getInstance().setLockTimeFormat(index);
                        LockScreenPreference.this.updateTimeFormatSummary();
                    }
                };
                ChoiceDialogUtils.show(this.activity, config);
            }
        } else if (v.getId() == R.id.preference_lock_screen) {
            boolean enabled = MusicPreferences.getInstance().isLockScreen();
            boolean toSelected = !enabled;
            // Turning off always proceeds, while turning on needs permission and otherwise offers
            // the permission dialog. Both flags get the same new value, so a feature the user
            // switched off is not restored by syncLockScreen.
            if (enabled || this.isSystemLockAllowed()) {
                this.setLockScreenWanted(toSelected);
                this.setLockScreenEnabled(toSelected);
            } else if (ClickUtil.canClick()) {
                requestLockPermission();
            }
        } else if (v.getId() == R.id.preference_lock_background) {
            if (ClickUtil.canClick()) {
                List<String> list = new ArrayList<>(2);
                list.add(activity.getString(R.string.lock_screen_theme));
                list.add(activity.getString(R.string.lock_screen_artwork));
                ChoiceDialogUtils.Config config = DialogFactory.createChoice(this.activity);
                config.items = list;
                // The dialog position equals the stored value: 0 for theme and 1 for artwork, with
                // 1 as the default.
                config.selectedIndex = MusicPreferences.getInstance().getInt("lock_background", 1);
                config.onItemClickListener = new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        DialogManager.dismiss();
                        MusicPreferences.getInstance().putInt("lock_background", position);
                        LockScreenPreference.this.updateBackgroundSummary();
                    }
                };
                ChoiceDialogUtils.show(this.activity, config);
            }
        }
    }
}
