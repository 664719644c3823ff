/*
 * Base for the app's dialogs. It dims the window behind to half, takes its background from the
 * current theme, and themes its content view once the view is created. It listens to the player
 * from onViewCreated until onDestroyView. Its player and event callbacks are empty, so subclasses
 * override only the ones they need.
 */
package app.base;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.prisario.music.activity.base.BMusicActivity;
import com.prisario.music.entity.Music;

import skin.Theme;
import skin.ThemeChangeListener;
import theme.ThemeManager;

import player.PlayerManager;

import ui.base.BaseDialog;

public abstract class BaseMusicDialog extends BaseDialog<BMusicActivity> implements ThemeChangeListener, Page {
    @Override
    protected float getDimAmount() {
        return 0.5f;
    }

    @Override
    public void onDataChanged(Object obj) {
    }

    @Override
    public boolean applyThemeToView(Theme theme, Object obj, View view) {
        // Returning false claims no tag; subclasses return true for the tags they style
        // themselves.
        return false;
    }

    @Override
    public final boolean isAnimated() {
        return true;
    }

    @Override
    public void onPlayStateChanged(boolean playing) {
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        return ThemeManager.getInstance().getTheme().getDialogBackground();
    }

    @Override
    public boolean shouldApplyTheme() {
        return ThemeManager.getInstance().getTheme().shouldApplyTheme();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Runs after super so the content view exists; applyTheme does nothing while contentView
        // is null.
        applyTheme(ThemeManager.getInstance().getTheme());
        // Paired with the removal in onDestroyView, so each view lifetime registers once and
        // unregisters once.
        PlayerManager.getInstance().addListener(this);
    }

    @Override
    public void onDestroyView() {
        // Unregistered before super tears the view down, so no player callback reaches a dialog
        // without views.
        PlayerManager.getInstance().removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onEvent(Object obj) {
    }

    @Override
    public void applyTheme(Theme theme) {
        // contentView stays null until the content view is built; in that case nothing is themed.
        View view = this.contentView;
        if (view != null) {
            ThemeManager.getInstance().applyTheme(view, theme, this);
        }
    }

    @Override
    public void onMusicChanged(Music music) {
    }

    @Override
    public void onPositionChanged(int position) {
    }

    @Override
    public void onQueueCleared() {
    }
}
