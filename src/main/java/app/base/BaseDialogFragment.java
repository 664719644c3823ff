package app.base;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.prisario.music.activity.base.BaseActivity;

import skin.Theme;
import skin.ThemeChangeListener;

import theme.ThemeManager;

import ui.base.BaseDialog;

import util.ScreenUtils;

/**
 * Centred themed dialog. Subclasses build their view in onCreateView; the base themes it with the
 * current theme, puts the theme's dialog background behind it and sizes the window.
 */
public abstract class BaseDialogFragment extends BaseDialog<BaseActivity> implements ThemeChangeListener {
    /** Night mode of the current configuration; onLayoutModeChanged is told when it flips. */
    protected boolean night;

    /** Whether the host can still show this dialog; it is dismissed on start otherwise. */
    public boolean isActivityReady() {
        return true;
    }

    /** 85 % of the shorter screen side. */
    @Override
    protected int getDialogWidth(Configuration configuration) {
        return (int) (Math.min(ScreenUtils.getScreenWidth(activity), ScreenUtils.getScreenHeight(activity)) * 0.85f);
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        return ThemeManager.getInstance().getTheme().getDialogBackground();
    }

    protected void onLayoutModeChanged(boolean night) {
    }

    public void applyTheme(Theme theme) {
        if (contentView != null) {
            ThemeManager.getInstance().applyTheme(contentView, theme, this);
        }
    }

    @Override
    public boolean applyThemeToView(Theme theme, Object tag, View view) {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        night = ScreenUtils.isNightMode(activity.getResources().getConfiguration());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        applyTheme(ThemeManager.getInstance().getTheme());
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!isActivityReady()) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        boolean nightMode = ScreenUtils.isNightMode(configuration);
        if (night != nightMode) {
            night = nightMode;
            onLayoutModeChanged(nightMode);
        }
    }
}
