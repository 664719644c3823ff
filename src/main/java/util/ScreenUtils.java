package util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

/**
 * Screen and configuration metrics.
 */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    /**
     * The width of the app's window area in pixels.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The width in pixels; with real, the full display including system decorations.
     */
    public static int getScreenWidth(Context context, boolean real) {
        if (!real) {
            return getScreenWidth(context);
        }
        Point size = getRealSize(context);
        return size != null ? size.x : getScreenWidth(context);
    }

    /**
     * The full height of the display in pixels, system bars included.
     */
    public static int getScreenHeight(Context context) {
        Point size = getRealSize(context);
        return size != null ? size.y : context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The height of the app's window area in pixels, without the system bars.
     */
    public static int getWindowHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidthDp(Context context) {
        return context.getResources().getConfiguration().screenWidthDp;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static boolean isLandscape(Configuration configuration) {
        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isLandscape(Activity activity) {
        return activity != null && isLandscape(activity.getResources().getConfiguration());
    }

    public static boolean isPortrait(Configuration configuration) {
        return configuration.orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isPortrait(Activity activity) {
        return activity == null || isPortrait(activity.getResources().getConfiguration());
    }

    public static boolean isNightMode(Configuration configuration) {
        return (configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * True on a screen whose smallest side is at least 600dp.
     */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    @SuppressWarnings("deprecation")
    private static Point getRealSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return null;
        }
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);
        return size;
    }
}
