/*
 * Sets up an activity's window so its content draws behind both system bars, which are made
 * transparent.
 */
package util;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Window setup for the full-screen screens (lock screen, drive mode): content drawn behind
 * transparent system bars.
 */
public final class WindowUtil {

    private WindowUtil() {
    }

    public static void setupWindow(Activity activity) {
        Window window = activity.getWindow();
        // The translucent flags are cleared so the window draws its own bar backgrounds and the
        // transparent colours take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        View decor = window.getDecorView();
        // The layout flags are OR-ed into the current visibility, so flags already set on the
        // decor view, such as light icons, are kept.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }
}
