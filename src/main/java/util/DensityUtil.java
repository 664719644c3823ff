package util;

import android.content.Context;
import android.util.TypedValue;

/**
 * Converts between dp, sp and pixels with the display metrics of a context.
 */
public final class DensityUtil {

    private DensityUtil() {
    }

    /**
     * Pixels for a dp value, rounded to the nearest whole pixel.
     */
    public static int dp2px(Context context, float dp) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
        return (int) (px + 0.5f);
    }

    /**
     * Pixels for an sp value, so the result follows the user's font scale.
     */
    public static int sp2px(Context context, float sp) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
        return (int) (px + 0.5f);
    }

    /**
     * The dp value of a pixel count.
     */
    public static float pxToDp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }
}
