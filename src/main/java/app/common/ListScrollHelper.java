package app.common;

import android.app.Activity;
import android.view.HapticFeedbackConstants;
import android.view.View;

/**
 * Feedback for the play queue's swipe-to-remove: a short haptic tick each time a swipe crosses
 * the removal threshold.
 */
public final class ListScrollHelper {

    private final Activity activity;

    public ListScrollHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Plays the tick on the activity's window.
     */
    public void refresh() {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        decor.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
    }
}
