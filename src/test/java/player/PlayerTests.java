package player;

import android.app.Activity;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import data.MusicDatabase;
import host.AppStart;
import host.FreshProcess;
import host.SampleSongs;

/**
 * What the player tests share: a fresh player for each test (the singletons outlive a test in
 * the same sandbox), the started app with the sample songs, and the device clock moved on.
 */
public final class PlayerTests {
    private PlayerTests() {
    }

    /** Drops the app's singletons (they hold the last test's application), installs the sample songs and starts the app. */
    public static Activity startApp() throws Exception {
        FreshProcess.reset();
        SampleSongs.install();
        return AppStart.launch();
    }

    /** The library's songs with these titles, in this order. */
    public static List<Music> songs(String... titles) {
        List<Music> library = MusicDatabase.getInstance().getMusicList(new MusicSet(-1));
        List<Music> list = new ArrayList<>();
        for (String title : titles) {
            for (Music music : library) {
                if (title.equals(music.getTitle())) {
                    list.add(music);
                }
            }
        }
        if (list.size() != titles.length) {
            throw new AssertionError("library has " + library);
        }
        return list;
    }

    /** Lets the device's clock run on, as playback would. */
    public static void advance(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }
}
