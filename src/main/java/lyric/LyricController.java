package lyric;

import android.app.Activity;

import com.prisario.music.model.lrc.view.LyricView;

/**
 * The full-screen lyric of the lock screen: it follows playback (auto scroll) only while the
 * screen is in front.
 */
public class LyricController {
    private final Activity activity;
    private final LyricView lyricView;
    private boolean resumed;

    public LyricController(Activity activity, LyricView lyricView) {
        this.activity = activity;
        this.lyricView = lyricView;
    }

    public void setResumed(boolean resumed) {
        this.resumed = resumed;
        if (lyricView != null && !activity.isFinishing()) {
            lyricView.setAutoScroll(resumed);
        }
    }

    public boolean isResumed() {
        return resumed;
    }
}
