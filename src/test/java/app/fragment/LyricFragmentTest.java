/*
 * Plays a song with a matching .lrc file beside it and checks that the lyric view shows the line
 * for the current position. The test then raises the text size and steps the lyric timing forward
 * through the settings and adjust dialogs, and finally checks that the offset was stored on the
 * song. shown finds an open dialog fragment by type, tap sends a touch pair to a view, and song
 * reads a song back from the database by id.
 */
package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ViewFlipper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.lrc.view.LyricView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.common.MusicPreferences;
import app.dialog.LyricAdjustDialog;
import app.dialog.LyricSettingDialog;
import data.MusicDatabase;
import host.AppStart;
import host.FreshProcess;
import host.SampleSongs;
import media.music.musicplayer.mp3player.R;
import player.PlayerManager;

@RunWith(RobolectricTestRunner.class)
public class LyricFragmentTest {

    /**
     * Returns the first fragment of the given type in the activity's support fragment manager, and
     * fails the test if there is none.
     */
    private static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /**
     * Sends a down and an up event at (0, 0), 50 ms apart, straight into dispatchTouchEvent. This
     * way the view's touch handling runs, not just an attached click listener.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /**
     * Reads the song again from the all-songs set, so the values come from the database and not
     * from the object the test already holds. Returns null when the id is not found.
     */
    private static Music song(int id) {
        for (Music music : MusicDatabase.getInstance().getMusicList(new MusicSet(-1))) {
            if (music.getId() == id) {
                return music;
            }
        }
        return null;
    }

    @Test
    public void lrcBesideSongFollowsPlayAndOffsetIsKept() throws Exception {
        FreshProcess.reset();
        List<File> files = SampleSongs.install();
        // The lyric file is written next to the first installed song before launch. Its lines
        // start at 0 s, 2 s and 4 s.
        try (FileOutputStream out = new FileOutputStream(new File(files.get(0).getParentFile(), "morning.lrc"))) {
            out.write("[00:00.00]First line\n[00:02.00]Second line\n[00:04.00]Third line\n".getBytes(StandardCharsets.UTF_8));
        }
        AppStart.launch();
        List<Music> songs = MusicDatabase.getInstance().getMusicList(new MusicSet(-1));
        Music morning = null;
        // The loop does not stop at the first match, so if the title appeared twice the last song
        // would be used.
        for (Music music : songs) {
            if ("Morning Light".equals(music.getTitle())) {
                morning = music;
            }
        }
        PlayerManager.getInstance().playAll(songs, songs.indexOf(morning));
        SampleSongs.settle(300);
        PlayerManager.getInstance().pause();
        // The player is paused and moved to 1950 ms, 50 ms before the second line at 2.00 s, so
        // the first line is the current one.
        PlayerManager.getInstance().seekTo(1950, true);
        SampleSongs.settle(200);

        MusicPlayActivity play = Robolectric.buildActivity(MusicPlayActivity.class).setup().get();
        play.findViewById(R.id.music_play_lyric).performClick();
        SampleSongs.settle(500);
        assertEquals(View.VISIBLE, play.findViewById(R.id.music_play_lyric_container).getVisibility());
        // The flipper shows its first child, the lyric view, and not another page.
        assertEquals(0, ((ViewFlipper) play.findViewById(R.id.lyric_flipper)).getDisplayedChild());
        LyricView lyricView = play.findViewById(R.id.music_play_lrc);
        assertEquals("First line", lyricView.getCurrentLine());

        // Settings: a bigger text, then timing: one step forward (+0.1 s) brings the next line.
        play.findViewById(R.id.music_play_lyric_settings).performClick();
        SampleSongs.settle(200);
        LyricSettingDialog settings = shown(play, LyricSettingDialog.class);
        int size = MusicPreferences.getInstance().getLyricTextSize();
        settings.getDialog().findViewById(R.id.lyric_size_plus).performClick();
        // One plus tap raises the stored text size by exactly one.
        assertEquals(size + 1, MusicPreferences.getInstance().getLyricTextSize());
        settings.getDialog().findViewById(R.id.lyric_adjust_settings).performClick();
        SampleSongs.settle(200);
        DialogFragment adjust = shown(play, LyricAdjustDialog.class);
        tap(adjust.getDialog().findViewById(R.id.lrc_time_forward));
        SampleSongs.settle(200);
        // A +100 ms step moves the effective position from 1950 to 2050 ms, which is past 2000 ms,
        // so the second line becomes current.
        assertEquals("Second line", lyricView.getCurrentLine());

        // The offset is written once the steps have stopped for 1.5 s.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Music stored = song(morning.getId());
        assertNotNull(stored);
        // The single forward step is stored on the song as an offset of 100 ms.
        assertEquals(100, stored.getLyricOffset());
    }
}
