package action;

import android.app.Application;

import com.lb.library.ApplicationHolder;
import com.prisario.music.service.MusicPlayService;

import player.PlayerManager;

/**
 * Quits the app: stops playback, closes the playback service and finishes every open activity.
 * install, run by the first activity, hands it the application it stops the service through.
 */
public class QuitAction {
    private static Application application;

    public void install(Application app) {
        application = app;
    }

    public void execute() {
        PlayerManager.getInstance().stop();
        if (application != null && MusicPlayService.isRunning()) {
            MusicPlayService.sendAction(application, MusicPlayService.ACTION_CLOSE);
        }
        ApplicationHolder.getInstance().exit();
    }
}
