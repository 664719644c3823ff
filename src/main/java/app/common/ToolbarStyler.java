/*
 * Tints a Toolbar's texts and icons with the theme's toolbar content colour. Both applyStyle forms
 * end in the two-argument one, which passes each icon through tint and sets the tinted copy back
 * on the toolbar.
 */
package app.common;

import android.graphics.drawable.Drawable;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;

import skin.Theme;
import theme.ThemeManager;

/**
 * Colours a Toolbar's title, navigation icon, overflow icon and menu icons with the theme's
 * toolbar content colour.
 */
public final class ToolbarStyler {

    private ToolbarStyler() {
    }

    /**
     * Styles the toolbar with the current theme.
     */
    public static void applyStyle(Toolbar toolbar) {
        applyStyle(toolbar, ThemeManager.getInstance().getTheme());
    }

    public static void applyStyle(Toolbar toolbar, Theme theme) {
        if (toolbar == null || theme == null) {
            return;
        }
        int color = theme.getToolbarContentColor();
        toolbar.setTitleTextColor(color);
        toolbar.setSubtitleTextColor(color);
        toolbar.setNavigationIcon(tint(toolbar.getNavigationIcon(), color));
        toolbar.setOverflowIcon(tint(toolbar.getOverflowIcon(), color));
        Menu menu = toolbar.getMenu();
        // Only items in the menu at call time are tinted, and items without an icon are skipped.
        for (int i = 0; i < menu.size(); i++) {
            Drawable icon = menu.getItem(i).getIcon();
            if (icon != null) {
                menu.getItem(i).setIcon(tint(icon, color));
            }
        }
    }

    private static Drawable tint(Drawable drawable, int color) {
        if (drawable == null) {
            return null;
        }
        // mutate keeps the tint from spreading to other users of the same drawable resource. wrap
        // lets the tint apply on older platform versions.
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(wrapped, color);
        return wrapped;
    }
}
