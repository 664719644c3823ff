package helper;

import android.app.Activity;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Routes touches on the equalizer screen. While the equalizer switch is off, a tap on any of the
 * bound controls does not reach the control: the whole gesture is taken, and a tap that ends on
 * the same control clicks the switch, which turns the equalizer on.
 */
public class TouchHelper {

    private final Activity activity;
    private final List<View> views = new ArrayList<>();
    private final Rect rect = new Rect();
    private View switchView;
    private View touchedView;

    public TouchHelper(Activity activity) {
        this.activity = activity;
    }

    /** The switch whose selected state tells whether the equalizer is on. */
    public void setSwitch(View switchView) {
        this.switchView = switchView;
    }

    /** The controls that are blocked while the switch is off. Null entries are skipped. */
    public void bindViews(View... controls) {
        views.clear();
        for (View view : controls) {
            if (view != null) {
                views.add(view);
            }
        }
    }

    /**
     * True when the event was taken here and must not be dispatched to the views.
     */
    public boolean handleTouch(MotionEvent event) {
        if (switchView == null || activity.isFinishing()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchedView = null;
                if (!switchView.isSelected()) {
                    touchedView = findView(event);
                }
                return touchedView != null;
            case MotionEvent.ACTION_UP:
                if (touchedView != null) {
                    View view = touchedView;
                    touchedView = null;
                    if (contains(view, event)) {
                        switchView.performClick();
                    }
                    return true;
                }
                return false;
            case MotionEvent.ACTION_CANCEL:
                boolean taken = touchedView != null;
                touchedView = null;
                return taken;
            default:
                return touchedView != null;
        }
    }

    private View findView(MotionEvent event) {
        for (View view : views) {
            if (view.isShown() && contains(view, event)) {
                return view;
            }
        }
        return null;
    }

    private boolean contains(View view, MotionEvent event) {
        view.getGlobalVisibleRect(rect);
        return rect.contains((int) event.getRawX(), (int) event.getRawY());
    }
}
