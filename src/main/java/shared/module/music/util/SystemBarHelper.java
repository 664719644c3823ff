package shared.module.music.util;

import android.app.Activity;

import util.StatusBarUtil;

/**
 * One-time system bar setup of a screen drawn behind the status bar.
 */
public final class SystemBarHelper {

    private SystemBarHelper() {
    }

    /**
     * With transparentStatusBar the content is laid out behind a transparent status bar; the
     * navigation bar keeps its own space either way.
     */
    public static void setupSystemBar(Activity activity, boolean transparentStatusBar) {
        if (transparentStatusBar) {
            StatusBarUtil.applyTranslucentBars(activity, false, false);
        }
    }
}
