/*
 * Resource ids of the CircleIndicator dots: the default and selected dots share one drawable, and
 * unselected dots have their own.
 */
package app.base.indicator;

import media.music.musicplayer.mp3player.R;

/**
 * Default dot drawables of CircleIndicator.
 */
public final class IndicatorDrawable {
    public static final int defaultDrawable = R.drawable.bases_indicator_dot;
    public static final int selectedDrawable = R.drawable.bases_indicator_dot;
    public static final int unselectedDrawable = R.drawable.bases_indicator_dot_unselected;

    private IndicatorDrawable() {
    }
}
