package timer;

import com.lb.library.ApplicationHolder;

import app.common.MusicPreferences;
import player.PlayerManager;

/**
 * What happens when the sleep timer ends: playback stops, or (operation 1) the app quits.
 */
public class SleepFinishCallback implements Runnable {

    @Override
    public void run() {
        PlayerManager.getInstance().pause();
        if (MusicPreferences.getInstance().getAfterTimerOperation() != 0) {
            ApplicationHolder.getInstance().exit();
        }
    }
}
