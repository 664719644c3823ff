/*
 * Holds the current theme and leaves the default theme, the stored theme, saving and listener
 * notification to subclasses. getTheme loads the stored theme once under a lock, and on that first
 * load it switches the track-artwork updater on or off from the auto-skin preference. applyTheme
 * replaces the theme under the same lock, then calls onThemeApplied and notifyListeners as its two
 * flags ask. checkTheme swaps in the default theme on the main thread when the current one fails
 * to prepare. It then marks the state pending, so a later check tries the stored theme again
 * first.
 */
package theme;

import android.content.Context;

import com.prisario.music.entity.Music;

import skin.SoundClip;
import skin.Theme;

import util.MainHandler;

import app.common.MusicPreferences;

import executor.ThreadPool;

// 基础主题管理器
public abstract class BaseThemeHolder implements SoundClip {
    private final Object lock = new Object();
    // 使用 volatile 关键字确保线程安全
    protected volatile Theme theme;
    /**
     * Set only after a fallback to the default theme, and cleared by every applyTheme call; while
     * it is set, checkTheme retries the stored theme.
     */
    private boolean pending;
    private final MusicThemeUpdater themeUpdater = new MusicThemeUpdater();

    @Override
    public final void setTheme(Theme targetTheme) {
        applyTheme(targetTheme, true, true);
    }

    @Override
    public void checkTheme(Context context) {
        if (pending) {
            // 尝试应用主题
            Theme loadedTheme = loadTheme();
            if (loadedTheme.prepare(context)) {
                applyTheme(loadedTheme, false, true);
                return;
            }
        }
        if (!getTheme().prepare(context)) {
            // 若配置主题无效，则应用默认主题
            Theme defaultTheme = createDefaultTheme();
            if (defaultTheme.prepare(context)) {
                Runnable task = () -> {
                    applyTheme(defaultTheme, false, true);
                    // This runs after applyTheme because applyTheme clears the flag; setting it
                    // first would be undone at once.
                    pending = true;
                };
                if (ThreadPool.isMainThread()) {
                    task.run();
                } else {
                    // 在主线程中运行任务
                    MainHandler.getInstance().post(task);
                }
            }
        }
    }

    @Override
    public final Theme getTheme() {
        if (theme == null) {
            synchronized (lock) {
                if (theme == null) {
                    theme = loadTheme();
                    themeUpdater.setEnabled(MusicPreferences.getInstance().isAutoSkin());
                }
            }
        }
        return theme;
    }

    public abstract Theme createDefaultTheme();

    protected abstract Theme loadTheme();

    public abstract void notifyListeners(Theme theme);

    protected abstract void onThemeApplied(Theme theme);

    public void updateThemeForMusic(Music pMusic) {
        themeUpdater.updateMusic(pMusic);
    }

    public void setMusicThemeEnabled(boolean enabled) {
        themeUpdater.setEnabled(enabled);
    }

    protected void applyTheme(Theme theme, boolean isThemeDifferent, boolean isUpdateNeeded) {
        // 使用锁保护主题更新
        synchronized (lock) {
            this.theme = theme;
            pending = false;
        }
        if (isThemeDifferent) {
            onThemeApplied(theme);
        }
        if (isUpdateNeeded) {
            notifyListeners(theme);
        }
    }
}
