package skin;

import java.util.List;

/**
 * Static colour helpers for themed widgets. The boolean arguments say whether the theme is light
 * (dark text).
 */
public final class ThemeUtil {

    private ThemeUtil() {
    }

    /** True when one of the themes shows a picture. */
    public static boolean containsPicture(List<? extends Theme> themes) {
        if (themes != null) {
            for (Theme theme : themes) {
                if (theme != null && theme.hasPicture()) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Colour of an unchecked select box. */
    public static int getSelectBoxColor(boolean light) {
        return light ? 0x61000000 : 0x80FFFFFF;
    }

    public static int getNormalTint(int themeId) {
        return themeId == 99 ? 0x99FFFFFF : 0xB3FFFFFF;
    }

    public static int getDisabledTint(int themeId) {
        return themeId == 99 ? 0x33FFFFFF : 0x4DFFFFFF;
    }

    public static int getItemTextColor(boolean light) {
        return light ? 0xDE000000 : 0xFFFFFFFF;
    }

    public static int getItemTextExtraColor(boolean light) {
        return light ? 0x8A000000 : 0x99FFFFFF;
    }

    public static int getItemRippleColor(boolean light) {
        return light ? 0x1A000000 : 0x33FFFFFF;
    }

    /** Text colour for buttons drawn on the theme background. */
    public static int resolveTextColor(boolean light) {
        return light ? 0x8A000000 : 0x99FFFFFF;
    }

    /** The colour at 40 % opacity, for unselected states. */
    public static int getUnselectedColor(int baseColor) {
        return (baseColor & 0x00FFFFFF) | 0x66000000;
    }
}
