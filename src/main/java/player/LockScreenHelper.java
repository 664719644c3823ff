package player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lb.library.ApplicationHolder;
import com.prisario.music.activity.LockActivity;

import app.common.MusicPreferences;

/**
 * The lock-screen player: while the preference is on, turning the screen off during playback
 * opens LockActivity over the lock screen.
 */
public class LockScreenHelper {
    private static LockScreenHelper instance;

    private boolean registered;

    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()) && PlayerManager.getInstance().isPlaying()) {
                LockActivity.start(context);
            }
        }
    };

    private LockScreenHelper() {
    }

    public static synchronized LockScreenHelper getInstance() {
        if (instance == null) {
            instance = new LockScreenHelper();
        }
        return instance;
    }

    /**
     * Follows the preference: listens to the screen going off when it is on, stops otherwise.
     */
    public void refresh() {
        Context context = ApplicationHolder.getInstance().getContext();
        if (context == null) {
            return;
        }
        boolean enabled = MusicPreferences.getInstance().isLockScreen();
        if (enabled && !registered) {
            context.registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
            registered = true;
        } else if (!enabled && registered) {
            context.unregisterReceiver(screenReceiver);
            registered = false;
        }
    }

    /**
     * Stops listening (the service ends).
     */
    public void release() {
        if (registered) {
            Context context = ApplicationHolder.getInstance().getContext();
            if (context != null) {
                context.unregisterReceiver(screenReceiver);
            }
            registered = false;
        }
    }
}
