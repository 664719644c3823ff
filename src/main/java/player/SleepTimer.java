package player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import app.common.MusicPreferences;

/**
 * The sleep timer. Listeners get (mode, time): mode 0 while counting down with the time left in
 * milliseconds, mode 1 when the time is up but the song playing is allowed to finish, mode 2 when
 * no timer runs.
 */
public class SleepTimer {
    public static final int MODE_COUNTING = 0;
    public static final int MODE_WAITING = 1;
    public static final int MODE_OFF = 2;

    public interface Listener {
        void onTimerChanged(int mode, long time);
    }

    private static SleepTimer instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private int mode = MODE_OFF;
    private int minutes;
    private long endTime;
    private Runnable finishCallback;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(this);
            if (mode != MODE_COUNTING) {
                return;
            }
            long left = endTime - SystemClock.elapsedRealtime();
            if (left <= 0) {
                onTimeUp();
                return;
            }
            notifyListeners();
            handler.postDelayed(this, Math.min(1000, left));
        }
    };

    private SleepTimer() {
    }

    public static synchronized SleepTimer getInstance() {
        if (instance == null) {
            instance = new SleepTimer();
        }
        return instance;
    }

    /**
     * Starts (or restarts) the timer; the callback runs when it ends.
     */
    public void start(Context context, int amount, TimeUnit unit, Runnable callback) {
        handler.removeCallbacks(tick);
        minutes = (int) unit.toMinutes(amount);
        endTime = SystemClock.elapsedRealtime() + unit.toMillis(amount);
        finishCallback = callback;
        mode = MODE_COUNTING;
        tick.run();
    }

    public void cancel() {
        handler.removeCallbacks(tick);
        mode = MODE_OFF;
        minutes = 0;
        finishCallback = null;
        notifyListeners();
    }

    /**
     * Sends the current state to the listeners again; a timer waiting for the song to end
     * finishes at once when that option was switched off.
     */
    public void refresh() {
        if (mode == MODE_WAITING && !MusicPreferences.getInstance().isTimerAfterPlay()) {
            finish();
            return;
        }
        notifyListeners();
    }

    private void onTimeUp() {
        if (MusicPreferences.getInstance().isTimerAfterPlay() && PlayerManager.getInstance().isPlaying()) {
            mode = MODE_WAITING;
            notifyListeners();
            return;
        }
        finish();
    }

    /**
     * Called by the player when a song ended; true when the timer finished playback here.
     */
    boolean onSongCompleted() {
        if (mode != MODE_WAITING) {
            return false;
        }
        finish();
        return true;
    }

    private void finish() {
        Runnable callback = finishCallback;
        handler.removeCallbacks(tick);
        mode = MODE_OFF;
        minutes = 0;
        finishCallback = null;
        notifyListeners();
        if (callback != null) {
            callback.run();
        } else {
            PlayerManager.getInstance().pause();
        }
    }

    /**
     * The minutes the running timer was set to, 0 when none runs.
     */
    public int getMinutes() {
        return mode == MODE_OFF ? 0 : minutes;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Time left in milliseconds.
     */
    public long getTime() {
        return mode == MODE_COUNTING ? Math.max(0, endTime - SystemClock.elapsedRealtime()) : 0;
    }

    public void addListener(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners() {
        long time = getTime();
        for (Listener listener : listeners) {
            listener.onTimerChanged(mode, time);
        }
    }
}
