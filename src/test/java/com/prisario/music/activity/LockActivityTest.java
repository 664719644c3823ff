/*
 * Tests the lock-screen player in two ways. In the first, it is switched on in settings, opens on
 * a screen-off broadcast while music plays, plays a song tapped in its queue dialog, and is
 * switched off again from its "more" menu. In the second, a song without its own lyric gets its
 * lyric from a Downloads file whose name matches the title. clickText is package-private and
 * shared with ActivityWidgetTest. It searches a view tree depth-first for an exact text and clicks
 * the nearest clickable view holding it.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.lrc.view.LyricView;
import com.prisario.music.view.PreferenceItemView;

import host.FreshProcess;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import app.common.MusicPreferences;
import data.MusicDatabase;
import host.AppStart;
import host.SampleSongs;
import media.music.musicplayer.mp3player.R;
import player.PlayerManager;

@RunWith(RobolectricTestRunner.class)
public class LockActivityTest {

    /**
     * Settings switches the lock-screen player on; the screen going off while playing opens it,
     * its queue plays a tapped song, and "more" > turn off switches it off again.
     */
    @Test
    public void switchedOnItOpensOnScreenOffPlaysFromQueueAndTurnsOff() throws Exception {
        FreshProcess.reset();
        SampleSongs.install();
        AppStart.launch();
        Application app = RuntimeEnvironment.getApplication();
        // The preference is forced off first, so one click on the row must turn it on.
        MusicPreferences.getInstance().setLockScreen(false);
        List<Music> songs = MusicDatabase.getInstance().getMusicList(new MusicSet(-1));
        PlayerManager.getInstance().playList(songs, 0, 0);
        SampleSongs.settle(200);

        ActivitySetting setting = Robolectric.buildActivity(ActivitySetting.class).setup().get();
        PreferenceItemView row = setting.findViewById(R.id.preference_lock_screen);
        row.performClick();
        assertTrue(MusicPreferences.getInstance().isLockScreen());
        assertTrue(row.isSelected());

        // The screen-off start needs playback under way; the player starts in the background.
        for (int i = 0; i < 50 && !PlayerManager.getInstance().isPlaying(); i++) {
            SampleSongs.settle(100);
        }
        // Earlier started activities are cleared, so the next started activity can only come from
        // the screen-off broadcast.
        shadowOf(app).clearNextStartedActivities();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        SampleSongs.settle(200);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(LockActivity.class.getName(), intent.getComponent().getClassName());
        LockActivity lock = Robolectric.buildActivity(LockActivity.class, intent).setup().get();
        assertEquals(songs.get(0).getTitle(), ((TextView) lock.findViewById(R.id.lock_play_title)).getText().toString());

        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        lock.findViewById(R.id.lock_play_queue).performClick();
        SampleSongs.settle(300);
        DialogFragment queue = null;
        for (Fragment fragment : lock.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment) {
                queue = (DialogFragment) fragment;
            }
        }
        View queueView = queue.getDialog().getWindow().getDecorView();
        // The queue header shows position 1 out of the library size. With three songs it reads
        // "(1/3)".
        assertTrue(AppStart.shownTexts(queueView).contains("(1/" + songs.size() + ")"));
        // Tapping the third song's title must make it the current song and update the lock
        // screen's title.
        assertTrue(clickText(queueView, songs.get(2).getTitle()));
        SampleSongs.settle(300);
        assertEquals(songs.get(2), PlayerManager.getInstance().getCurrentMusic());
        assertEquals(songs.get(2).getTitle(), ((TextView) lock.findViewById(R.id.lock_play_title)).getText().toString());
        queue.dismiss();
        SampleSongs.settle(100);

        lock.findViewById(R.id.lock_more).performClick();
        // The more button opens a popup. Its item with the lock_dialog_title text leads to a
        // confirm dialog.
        assertTrue(clickText(shadowOf(app).getLatestPopupWindow().getContentView(), lock.getString(R.string.lock_dialog_title)));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the positive button posted. After that the
        // preference is off and the activity is finishing.
        ShadowLooper.idleMainLooper();
        assertFalse(MusicPreferences.getInstance().isLockScreen());
        assertTrue(lock.isFinishing());
    }

    /** A song with no lyric of its own shows on the lock screen the lyric search server's best match. */
    @Test
    public void songWithoutLyricShowsSearchServersBestMatch() throws Exception {
        FreshProcess.reset();
        SampleSongs.install();
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        folder.mkdirs();
        // Both files are in Downloads, but only "Night Walk.lrc" matches the full title. The
        // expected line comes from that file and not from "walk.lrc".
        Files.write(new File(folder, "walk.lrc").toPath(), "[00:00.00]Some other walk\n".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(folder, "Night Walk.lrc").toPath(), "[00:00.00]Walking at night\n".getBytes(StandardCharsets.UTF_8));
        AppStart.launch();
        List<Music> songs = MusicDatabase.getInstance().getMusicList(new MusicSet(-1));
        Music night = songs.stream().filter(m -> "Night Walk".equals(m.getTitle())).findFirst().get();
        PlayerManager.getInstance().playList(songs, songs.indexOf(night), 0);
        SampleSongs.settle(200);

        LockActivity lock = Robolectric.buildActivity(LockActivity.class).setup().get();
        LyricView lyric = lock.findViewById(R.id.lock_play_lrc_full);
        // This polls up to 50 times at 200 ms, at most 10 s, for the lyric view to show the
        // matched line.
        for (int i = 0; i < 50 && !"Walking at night".equals(lyric.getCurrentLine()); i++) {
            SampleSongs.settle(200);
        }
        assertEquals("Walking at night", lyric.getCurrentLine());
    }

    /** Clicks the nearest clickable view that holds the text. */
    static boolean clickText(View view, String text) {
        // contentEquals compares the full text, styled or plain, so only an exact match counts.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            View target = view;
            // This climbs to the first clickable ancestor. If none is clickable, the topmost view
            // reached is clicked.
            while (!target.isClickable() && target.getParent() instanceof View) {
                target = (View) target.getParent();
            }
            return target.performClick();
        }
        // Children are searched in order and the first match that clicks wins. A match whose click
        // returns false gives false here, so the search goes on with its later siblings.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (clickText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
