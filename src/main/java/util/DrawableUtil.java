package util;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;

import androidx.core.graphics.ColorUtils;

/**
 * Shape, selector, ripple and progress drawables for theme backgrounds. Colours are ARGB ints;
 * 0 means transparent. Radii and widths are pixels.
 */
public final class DrawableUtil {

    private static final int[] STATE_PRESSED = {android.R.attr.state_pressed};

    private DrawableUtil() {
    }

    /**
     * A progress bar drawable: a rounded track in background and a rounded bar in progress,
     * clipped to the level (android:id/background and android:id/progress).
     */
    public static LayerDrawable createProgressDrawable(int background, int progress, int radius) {
        GradientDrawable track = createShape(background, radius);
        ClipDrawable bar = new ClipDrawable(createShape(progress, radius), Gravity.START, ClipDrawable.HORIZONTAL);
        LayerDrawable layers = new LayerDrawable(new Drawable[]{track, bar});
        layers.setId(0, android.R.id.background);
        layers.setId(1, android.R.id.progress);
        return layers;
    }

    /**
     * A rectangle in normal, and in pressed while the view is pressed or selected.
     */
    public static StateListDrawable createStateDrawable(int normal, int pressed) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(STATE_PRESSED, new ColorDrawable(pressed));
        drawable.addState(ViewStates.STATE_SELECTED, new ColorDrawable(pressed));
        drawable.addState(ViewStates.STATE_DEFAULT, new ColorDrawable(normal));
        return drawable;
    }

    /**
     * As createStateDrawable, as an oval.
     */
    public static StateListDrawable createOvalSelector(int normal, int pressed) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(STATE_PRESSED, createOval(pressed));
        drawable.addState(ViewStates.STATE_SELECTED, createOval(pressed));
        drawable.addState(ViewStates.STATE_DEFAULT, createOval(normal));
        return drawable;
    }

    /**
     * A rounded rectangle filled with color.
     */
    public static GradientDrawable createRoundDrawable(float radius, int color) {
        return createShape(color, radius);
    }

    /**
     * A rounded rectangle filled with fill and outlined in stroke (1dp wide).
     */
    public static GradientDrawable createRoundDrawable(int fill, int stroke, float radius) {
        GradientDrawable drawable = createShape(fill, radius);
        if (stroke != 0) {
            drawable.setStroke(dp(1), stroke);
        }
        return drawable;
    }

    /**
     * A rounded rectangle in normal; while pressed or selected the pressed colour is laid over it.
     */
    public static StateListDrawable createRoundSelector(int normal, int pressed, float radius) {
        int over = ColorUtils.compositeColors(pressed, normal);
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(STATE_PRESSED, createShape(over, radius));
        drawable.addState(ViewStates.STATE_SELECTED, createShape(over, radius));
        drawable.addState(ViewStates.STATE_DEFAULT, createShape(normal, radius));
        return drawable;
    }

    /**
     * An outlined rounded rectangle: a strokeWidth line in strokeColor, filled with pressedColor
     * while the view is pressed.
     */
    public static StateListDrawable createStrokeDrawable(int radius, int strokeWidth, int strokeColor, int pressedColor) {
        GradientDrawable pressed = createShape(pressedColor, radius);
        pressed.setStroke(strokeWidth, strokeColor);
        GradientDrawable normal = createShape(Color.TRANSPARENT, radius);
        normal.setStroke(strokeWidth, strokeColor);
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(STATE_PRESSED, pressed);
        drawable.addState(ViewStates.STATE_DEFAULT, normal);
        return drawable;
    }

    /**
     * A ripple in rippleColor over a rectangle in normal (nothing when normal is 0).
     */
    public static RippleDrawable createRippleDrawable(int normal, int rippleColor) {
        Drawable content = normal == 0 ? null : new ColorDrawable(normal);
        Drawable mask = new ColorDrawable(Color.WHITE);
        return new RippleDrawable(ColorStateList.valueOf(rippleColor), content, mask);
    }

    private static GradientDrawable createShape(int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    private static GradientDrawable createOval(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        return drawable;
    }

    private static int dp(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
