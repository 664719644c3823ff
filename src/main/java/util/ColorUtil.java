package util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import androidx.appcompat.content.res.AppCompatResources;

/**
 * ColorStateList and StateListDrawable factories for theme tints.
 */
public final class ColorUtil {

    public static final int[] STATE_SELECTED = ViewStates.STATE_SELECTED;
    public static final int[] STATE_DEFAULT = ViewStates.STATE_DEFAULT;

    private static final int[][] ACTIVE_STATES = {
            {android.R.attr.state_pressed},
            {android.R.attr.state_selected},
            {android.R.attr.state_checked},
            {android.R.attr.state_focused},
            {android.R.attr.state_activated},
    };

    private ColorUtil() {
    }

    /**
     * normal, and selected while the view is pressed, selected, checked, focused or activated.
     */
    public static ColorStateList createColorStateList(int normal, int selected) {
        int[][] states = new int[ACTIVE_STATES.length + 1][];
        int[] colors = new int[states.length];
        for (int i = 0; i < ACTIVE_STATES.length; i++) {
            states[i] = ACTIVE_STATES[i];
            colors[i] = selected;
        }
        states[ACTIVE_STATES.length] = STATE_DEFAULT;
        colors[ACTIVE_STATES.length] = normal;
        return new ColorStateList(states, colors);
    }

    /**
     * As createColorStateList(normal, selected), with disabled for a disabled view.
     */
    public static ColorStateList createColorStateList(int normal, int selected, int disabled) {
        int[][] states = new int[ACTIVE_STATES.length + 2][];
        int[] colors = new int[states.length];
        states[0] = new int[]{-android.R.attr.state_enabled};
        colors[0] = disabled;
        for (int i = 0; i < ACTIVE_STATES.length; i++) {
            states[i + 1] = ACTIVE_STATES[i];
            colors[i + 1] = selected;
        }
        states[states.length - 1] = STATE_DEFAULT;
        colors[states.length - 1] = normal;
        return new ColorStateList(states, colors);
    }

    /**
     * selected while the view is enabled, normal while it is disabled.
     */
    public static ColorStateList createEnabledColorList(int normal, int selected) {
        return new ColorStateList(new int[][]{{android.R.attr.state_enabled}, STATE_DEFAULT},
                new int[]{selected, normal});
    }

    /**
     * normal, pressed while pressed, and selected while selected (selected wins).
     */
    public static ColorStateList createPressedSelectedStateList(int normal, int pressed, int selected) {
        return new ColorStateList(new int[][]{STATE_SELECTED, {android.R.attr.state_pressed}, STATE_DEFAULT},
                new int[]{selected, pressed, normal});
    }

    /**
     * The first drawable normally and the second while selected; resIds holds {normal, selected}.
     */
    public static StateListDrawable createSelectedDrawable(Context context, int[] resIds) {
        return createSelectedDrawable(AppCompatResources.getDrawable(context, resIds[0]),
                AppCompatResources.getDrawable(context, resIds[1]), null);
    }

    /**
     * normal, selected while selected, and disabled (when given) while disabled.
     */
    public static StateListDrawable createSelectedDrawable(Drawable normal, Drawable selected, Drawable disabled) {
        StateListDrawable drawable = new StateListDrawable();
        if (disabled != null) {
            drawable.addState(new int[]{-android.R.attr.state_enabled}, disabled);
        }
        if (selected != null) {
            drawable.addState(STATE_SELECTED, selected);
        }
        if (normal != null) {
            drawable.addState(STATE_DEFAULT, normal);
        }
        return drawable;
    }

    /**
     * A button background: enabled while the view is enabled, disabled otherwise.
     */
    public static StateListDrawable createRippleDrawable(Drawable enabled, Drawable disabled) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{-android.R.attr.state_enabled}, disabled);
        drawable.addState(STATE_DEFAULT, enabled);
        return drawable;
    }
}
