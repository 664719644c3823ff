package skin;

import android.app.Activity;
import android.widget.ImageView;

import player.PlayerManager;
import theme.ThemeManager;

/**
 * The theme background of a full-screen dialog, and the library refresh after a folder change.
 */
public final class ColorUtils {

    private ColorUtils() {
    }

    /**
     * Shows the current theme's window background in the image view.
     */
    public static void loadBackground(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        Theme theme = ThemeManager.getInstance().getTheme();
        imageView.setImageDrawable(theme != null ? theme.getWindowBackground() : null);
    }

    /**
     * Reloads the library lists, for instance after a folder was hidden.
     */
    public static void notifyDataChanged(Activity activity) {
        PlayerManager.getInstance().refresh();
    }
}
