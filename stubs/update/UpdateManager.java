/*
 * Stand-in for the app-update check against the store. No store is asked: every check reports
 * "no new version". The "hide the update reminder" choice is kept in the app's preferences.
 */
package update;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.lb.library.ApplicationHolder;

import java.util.ArrayList;
import java.util.List;

public final class UpdateManager {
    private static final UpdateManager INSTANCE = new UpdateManager();
    private static final String KEY_REMINDER_HIDDEN = "update_reminder_hidden";

    private final List<UpdateStateListener> listeners = new ArrayList<>();

    private UpdateManager() {
    }

    public static UpdateManager getInstance() {
        return INSTANCE;
    }

    /** Adds the listener while the owner lives; it is told the current state at once. */
    public void addListener(LifecycleOwner owner, final UpdateStateListener listener) {
        listeners.add(listener);
        owner.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    listeners.remove(listener);
                }
            }
        });
        listener.onUpdateStateChanged(new UpdateState(false));
    }

    /** Reports "no new version" to every listener. */
    public void checkUpdate(Activity activity) {
        for (UpdateStateListener listener : new ArrayList<>(listeners)) {
            listener.onUpdateStateChanged(new UpdateState(false));
        }
    }

    public boolean isReminderHidden() {
        return preferences().getBoolean(KEY_REMINDER_HIDDEN, false);
    }

    public void setReminderHidden(boolean hidden) {
        preferences().edit().putBoolean(KEY_REMINDER_HIDDEN, hidden).apply();
    }

    private SharedPreferences preferences() {
        return ApplicationHolder.getInstance().getContext().getSharedPreferences("update_preference", Context.MODE_PRIVATE);
    }
}
