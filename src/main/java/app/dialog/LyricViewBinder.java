/*
 * Sets a view's background to the current track's cover when the auto-skin preference is on, and
 * to the theme's default cover otherwise. bindView stores the view, clears the remembered track
 * and loads once. updateMusic then reloads only when a different track arrives, and does nothing
 * if auto-skin was off at bind time or no view is bound.
 */
package app.dialog;

import android.view.View;

import com.prisario.music.entity.Music;

import image.ImageLoader;

import app.common.MusicPreferences;

import theme.ThemeManager;

import util.ObjectUtil;
import util.ViewUtils;

import player.PlayerManager;

public class LyricViewBinder {
    protected Music music;
    protected View view;
    /**
     * Holds the auto-skin preference as read in bindView.
     */
    protected boolean lyricEnabled;

    public void bindView(View view) {
        boolean isAutoSkin = MusicPreferences.getInstance().isAutoSkin();
        this.lyricEnabled = isAutoSkin;
        this.view = view;
        this.music = null;
        if (isAutoSkin) {
            updateMusic(PlayerManager.getInstance().getCurrentMusic());
        } else {
            ViewUtils.setBackground(view, ThemeManager.getInstance().getTheme().getDefaultCover());
        }
    }

    public void updateMusic(Music music) {
        if (lyricEnabled && view != null && !ObjectUtil.isEqual(this.music, music)) {
            this.music = music;
            ImageLoader.loadMusicCover(view, music, ThemeManager.getInstance().getTheme().getDefaultCover());
        }
    }
}
