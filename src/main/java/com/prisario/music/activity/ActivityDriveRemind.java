/*
 * Shows a warning screen before drive mode. Cancel simply goes back. Confirm turns off the
 * drive-warning preference, closes this screen and opens drive mode, so later
 * ActivityDriveMode.start calls skip this screen. initView gives both buttons rounded backgrounds,
 * and applyThemeToView styles views tagged "dialogConfirm" and "dialogCancel".
 */
package com.prisario.music.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.AndroidUtil;

import skin.Theme;
import theme.ThemeManager;
import skin.ThemeUtil;

import util.DensityUtil;
import util.DrawableUtil;
import util.ViewUtils;

import media.music.musicplayer.mp3player.R;

import app.common.MusicPreferences;

public class ActivityDriveRemind extends BaseActivity implements View.OnClickListener {

    @Override
    public boolean applyThemeToView(Theme theme, Object tag, View view) {
        if ("dialogConfirm".equals(tag)) {
            // Non-TextView views with this tag are left unstyled but still reported as handled.
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(0xffffffff);
                ViewUtils.setBackground(view, DrawableUtil.createRoundDrawable(theme.getColor(), ThemeUtil.resolveTextColor(false), 1000.0F));
            }
            return true;
        } else if ("dialogCancel".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(0xccffffff);
                ViewUtils.setBackground(view, DrawableUtil.createRoundDrawable(0x1affffff, ThemeUtil.resolveTextColor(theme.isDark()), 1000.0F));
            }
            return true;
        }
        return super.applyThemeToView(theme, tag, view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_drive_remind;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        TextView cancel = rootView.findViewById(R.id.drive_warning_cancel);
        TextView confirm = rootView.findViewById(R.id.drive_warning_confirm);
        // The confirm button is filled with the theme's main color. The cancel button gets only a
        // 2dp outline, and both use a 100dp corner radius.
        int accentColor = ThemeManager.getInstance().getTheme().getColor();

        int radius = DensityUtil.dp2px(this, 100.0f);
        ViewUtils.setBackground(cancel, DrawableUtil.createStrokeDrawable(radius, DensityUtil.dp2px(this, 2.0f), -1711276033, 872415231));
        ViewUtils.setBackground(confirm, DrawableUtil.createRoundDrawable(accentColor, 872415231, radius));
        cancel.setTextColor(-1711276033);
        cancel.setOnClickListener(this);
        confirm.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.drive_warning_cancel:
                onBackPressed();
                break;
            case R.id.drive_warning_confirm:
                // The preference is cleared before drive mode opens, so ActivityDriveMode.start
                // will not route back here.
                MusicPreferences.getInstance().setDriveWarning(false);
                // Finishing first keeps this screen out of the back stack behind drive mode.
                finish();
                AndroidUtil.start(this, ActivityDriveMode.class);
                break;
        }
    }

}
