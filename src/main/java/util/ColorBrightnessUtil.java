package util;

import androidx.core.graphics.ColorUtils;

/**
 * Brightness test of colours.
 */
public final class ColorBrightnessUtil {

    private ColorBrightnessUtil() {
    }

    /** True when dark text reads better than white on the colour. */
    public static boolean isLightColor(int color) {
        return ColorUtils.calculateLuminance(color | 0xFF000000) > 0.5;
    }
}
