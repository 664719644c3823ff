package listener;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that passes on one click and drops the clicks that follow it within half a
 * second, so a double tap acts once.
 */
public abstract class SingleClickListener implements View.OnClickListener {
    private static final long MIN_INTERVAL = 500L;

    private long lastClickTime;

    @Override
    public final void onClick(View view) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime >= MIN_INTERVAL) {
            lastClickTime = now;
            onSingleClick(view);
        }
    }

    protected abstract void onSingleClick(View view);
}
