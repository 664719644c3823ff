/*
 * Keeps the current theme's background in step with the artwork of the playing track while
 * enabled. updateMusic starts an asynchronous bitmap load only when the artwork path has changed,
 * and records that path. The loaded bitmap, or null on failure, is posted back to the main thread.
 * applyBitmap uses it only if the updater is still enabled and the path is still the latest, so
 * results of superseded loads are dropped. Disabling clears the path and the background, and each
 * change is announced with a SkinChangedEvent.
 */
package theme;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.prisario.music.entity.Music;
import com.prisario.music.model.theme.DefaultColorTheme;

import artwork.ArtworkUtils;

import executor.PriorityTask;
import executor.TaskExecutor;

import image.ImageLoader;

import player.PlayerManager;


import target.ImageTarget;

import com.bumptech.glide.request.transition.Transition;

import util.MainHandler;
import util.ObjectUtil;

// 音乐播放器的主题更新器组件
public class MusicThemeUpdater {
    private final TaskExecutor executor = new TaskExecutor();
    private boolean enabled;
    /**
     * Path of the most recently requested load; results carrying any other path are ignored. It is
     * null after disabling.
     */
    private String lastPicturePath;

    // 异步加载主题背景位图的任务
    private static final class LoadBitmapTask implements Runnable {
        private final String path;
        private final MusicThemeUpdater owner;

        public LoadBitmapTask(MusicThemeUpdater owner, String path) {
            this.owner = owner;
            this.path = path;
        }

        @Override
        public void run() {
            // Both failure and success post back to the main thread with this task's own path; a
            // cleared load does nothing.
            ImageLoader.loadBitmap(com.lb.library.ApplicationHolder.getInstance().getApplication(), path, new ImageTarget() {
                @Override
                public void onFailed(Drawable drawable) {
                    // 异常，返回空位图
                    MainHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            owner.applyBitmap(path, null);
                        }
                    });
                }

                @Override
                public void onCleared(Drawable placeholder) {
                }

                @Override
                public void onReady(Object resource, Transition transition) {
                    onBitmapReady((Bitmap) resource, transition);
                }

                public void onBitmapReady(Bitmap resource, Transition transition) {
                    MainHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            owner.applyBitmap(path, resource);
                        }
                    });
                }
            });
        }
    }

    // 应用位图到主题中
    private void applyBitmap(String imagePath, Bitmap bitmap) {
        // 检查是否启用且路径匹配
        if (enabled && ObjectUtil.isEqual(imagePath, this.lastPicturePath)) {
            DefaultColorTheme currentTheme = (DefaultColorTheme) ThemeManager.getInstance().getTheme();
            // No event is sent when there is no background to clear and no new bitmap, as when a
            // load fails while no background is shown.
            if (currentTheme.getBackground() != null || bitmap != null) {
                // 已有背景或新位图不为空时更新背景
                currentTheme.setBackground(bitmap);
                PlayerManager.getInstance().postEvent(new SkinChangedEvent(currentTheme));
            }
        }
    }

    // 更新当前音乐的主题
    public void updateMusic(Music music) {
        if (this.enabled) {
            String imagePath = ArtworkUtils.getArtworkPath(music);
            // An unchanged path starts no new load. A changed path is recorded before the task is
            // queued, so an earlier load still in flight no longer matches in applyBitmap.
            if (!ObjectUtil.isEqual(this.lastPicturePath, imagePath)) {
                this.lastPicturePath = imagePath;
                // 异步加载主题背景位图
                this.executor.execute(new PriorityTask(1, new LoadBitmapTask(this, imagePath)));
            }
        }
    }

    // 启用或禁用主题更新
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (enabled) {
            // 如果启用，更新当前音乐主题
            updateMusic(PlayerManager.getInstance().getCurrentMusic());
        } else {
            // 如果禁用，清除背景位图并通知监听器
            this.lastPicturePath = null;
            DefaultColorTheme currentTheme = (DefaultColorTheme) ThemeManager.getInstance().getTheme();
            currentTheme.setBackground(null);
            PlayerManager.getInstance().postEvent(new SkinChangedEvent(currentTheme));
        }
    }
}
