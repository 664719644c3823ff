/*
 * Holds the CircleIndicator styleable array and the index of each attribute in it.
 */
package app.base.indicator;

import media.music.musicplayer.mp3player.R;

/**
 * The CircleIndicator attributes: the array for obtainStyledAttributes and the index of each one.
 */
public final class IndicatorStyleable {
    /**
     * Pass this as the attrs argument of obtainStyledAttributes; the int fields below are indexes
     * into the TypedArray it returns.
     */
    public static final int[] attrs = R.styleable.CircleIndicator;
    public static final int width = R.styleable.CircleIndicator_ci_width;
    public static final int height = R.styleable.CircleIndicator_ci_height;
    public static final int margin = R.styleable.CircleIndicator_ci_margin;
    public static final int animator = R.styleable.CircleIndicator_ci_animator;
    public static final int animatorReverse = R.styleable.CircleIndicator_ci_animator_reverse;
    public static final int drawable = R.styleable.CircleIndicator_ci_drawable;
    public static final int drawableUnselected = R.styleable.CircleIndicator_ci_drawable_unselected;

    private IndicatorStyleable() {
    }
}
