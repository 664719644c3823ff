/*
 * Turns a held button into repeated listener calls: a down event calls the listener at once, the
 * first repeat follows 400 ms later, then one call per interval (200 ms by default) until the
 * finger lifts or the gesture is cancelled.
 */
package widget;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

/**
 * Calls the listener when a button is pressed and again every interval while it stays pressed.
 */
public class FastForwardTouchListener implements View.OnTouchListener {
    private static final long DEFAULT_INTERVAL = 200;
    private static final long FIRST_DELAY = 400;

    public interface FastForwardListener {
        void onFastForward(View view);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final long interval;
    private final FastForwardListener listener;
    /**
     * Non-null only while a press lasts; the repeating task stops as soon as it is cleared.
     */
    private View pressedView;

    private final Runnable repeat = new Runnable() {
        @Override
        public void run() {
            if (pressedView != null) {
                listener.onFastForward(pressedView);
                // The task reposts itself, so calls keep coming until onTouch removes it.
                handler.postDelayed(this, interval);
            }
        }
    };

    public FastForwardTouchListener(FastForwardListener listener) {
        this(DEFAULT_INTERVAL, listener);
    }

    public FastForwardTouchListener(long interval, FastForwardListener listener) {
        this.interval = interval;
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressedView = v;
                v.setPressed(true);
                listener.onFastForward(v);
                handler.postDelayed(repeat, FIRST_DELAY);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.setPressed(false);
                pressedView = null;
                handler.removeCallbacks(repeat);
                return true;
            default:
                // Every event is consumed, moves included, so the view's own touch and click
                // handling never runs, and a finger sliding off the button keeps repeating until
                // it is lifted.
                return true;
        }
    }
}
