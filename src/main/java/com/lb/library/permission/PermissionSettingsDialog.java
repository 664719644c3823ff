package com.lb.library.permission;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import dialog.AlertDialogUtil;
import dialog.MessageDialog;
import media.music.musicplayer.mp3player.R;

/**
 * The "grant it in the app's settings" dialog shown after a permission was refused for good.
 * Its positive button opens the app's system settings page; the return from there reaches the
 * activity's onActivityResult with the request code.
 */
public class PermissionSettingsDialog {

    private final Activity activity;
    private final MessageDialog.MessageParams params;
    private final int requestCode;

    private PermissionSettingsDialog(Activity activity, MessageDialog.MessageParams params, int requestCode) {
        this.activity = activity;
        this.params = params;
        this.requestCode = requestCode;
    }

    public void show() {
        AlertDialogUtil.show(activity, params);
    }

    private void openSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            activity.startActivityForResult(new Intent(Settings.ACTION_SETTINGS), requestCode);
        }
    }

    public static class Builder {
        private final Activity activity;
        private MessageDialog.MessageParams params;
        private int requestCode = -1;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /** The texts of the dialog; missing title and button texts get defaults. */
        public Builder setParams(MessageDialog.MessageParams params) {
            this.params = params;
            return this;
        }

        public Builder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public PermissionSettingsDialog build() {
            MessageDialog.MessageParams p = params != null ? params : new MessageDialog.MessageParams();
            if (p.title == null) {
                p.title = activity.getString(R.string.permission_title);
            }
            if (p.positiveText == null) {
                p.positiveText = activity.getString(R.string.settings);
            }
            if (p.negativeText == null) {
                p.negativeText = activity.getString(R.string.cancel);
            }
            final PermissionSettingsDialog dialog = new PermissionSettingsDialog(activity, p, requestCode);
            if (p.positiveListener == null) {
                p.positiveListener = (d, which) -> {
                    d.dismiss();
                    dialog.openSettings();
                };
            }
            return dialog;
        }
    }
}
