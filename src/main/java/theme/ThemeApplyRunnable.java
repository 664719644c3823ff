/*
 * Applies the prepared theme of a ThemeReapplyTask only if the stored theme type still matches it,
 * so a type change made while it was being prepared is not overwritten.
 */
package theme;

class ThemeApplyRunnable implements Runnable {
    final ThemeReapplyTask task;

    ThemeApplyRunnable(ThemeReapplyTask reapplyTask) {
        this.task = reapplyTask;
    }

    @Override
    public void run() {
        // 如果当前主题类型匹配，则应用主题
        if (this.task.manager.preferences.getInt("theme_type", 1) == this.task.theme.getType()) {
            ThemeReapplyTask reapplyTask = this.task;
            reapplyTask.manager.applyTheme(reapplyTask.theme, false, true);
        }
    }
}
