package app.base.indicator;

import media.music.musicplayer.mp3player.R;

/**
 * Default animator of CircleIndicator: the selected dot grows; played backwards for the dot left.
 */
public final class IndicatorAnimator {
    public static final int defaultAnimator = R.animator.bases_indicator_scale;

    private IndicatorAnimator() {
    }
}
