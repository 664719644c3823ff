/*
 * Stand-in for the maker's start-up work on the first screen (ad SDK and consent set-up, remote
 * config). None of those services is used here, so start does nothing.
 */
package startup;

import android.app.Activity;

public final class StartupManager {
    private static final StartupManager INSTANCE = new StartupManager();

    private StartupManager() {
    }

    public static StartupManager getInstance() {
        return INSTANCE;
    }

    public void start(Activity activity, boolean firstLaunch) {
    }
}
