/*
 * Prepares a theme on a background thread and, if that succeeds, posts a ThemeApplyRunnable that
 * reads these package-visible fields on the main thread.
 */
package theme;

import skin.Theme;

import util.MainHandler;

// 类用于异步重新应用主题
class ThemeReapplyTask implements Runnable {
    final Theme theme;
    final ThemeManager manager;

    ThemeReapplyTask(ThemeManager themeManager, Theme selectedTheme) {
        this.manager = themeManager;
        this.theme = selectedTheme;
    }

    @Override
    public void run() {
        // 验证主题是否可以应用
        if (theme.prepare(com.lb.library.ApplicationHolder.getInstance().getApplication())) {
            // 在主线程上应用主题
            MainHandler.getInstance().post(new ThemeApplyRunnable(this));
        }
    }
}
