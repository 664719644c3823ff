package task;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Keyed debounce on the main thread: posting a task under a key cancels the task still waiting
 * under that key, so only the last one runs after the delay.
 */
public class TaskScheduler {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static final Map<String, Runnable> PENDING = new HashMap<>();

    private TaskScheduler() {
    }

    public static void postDelayed(final String key, final Runnable task, long delayMillis) {
        synchronized (PENDING) {
            Runnable previous = PENDING.remove(key);
            if (previous != null) {
                HANDLER.removeCallbacks(previous);
            }
            Runnable wrapper = new Runnable() {
                @Override
                public void run() {
                    synchronized (PENDING) {
                        if (PENDING.get(key) == this) {
                            PENDING.remove(key);
                        }
                    }
                    task.run();
                }
            };
            PENDING.put(key, wrapper);
            HANDLER.postDelayed(wrapper, delayMillis);
        }
    }
}
