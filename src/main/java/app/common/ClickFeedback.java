/*
 * Plays a press animation on a view through one shared instance. The view shrinks to 80% in 100
 * ms, then springs back to full size in 250 ms with an overshoot.
 */
package app.common;

import android.view.View;
import android.view.animation.OvershootInterpolator;

/**
 * Tap feedback: the view shrinks a little and springs back.
 */
public final class ClickFeedback {

    private static final ClickFeedback INSTANCE = new ClickFeedback();

    private ClickFeedback() {
    }

    public static ClickFeedback getInstance() {
        return INSTANCE;
    }

    public void animate(final View view) {
        if (view == null) {
            return;
        }
        // Cancels a press that is still running, so a quick second tap restarts from the current
        // scale. A cancelled shrink never runs its end action.
        view.animate().cancel();
        // The view's animator is reused across calls, so a null interpolator clears the overshoot
        // left on it by an earlier spring-back.
        view.animate().scaleX(0.8f).scaleY(0.8f).setDuration(100).setInterpolator(null)
                .withEndAction(() -> view.animate().scaleX(1f).scaleY(1f).setDuration(250)
                        .setInterpolator(new OvershootInterpolator(3f)).start())
                .start();
    }
}
