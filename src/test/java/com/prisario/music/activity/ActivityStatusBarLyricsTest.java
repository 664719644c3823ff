/*
 * Follows the status-bar lyric setting through a denied and then a granted overlay permission. The
 * song "Morning Light" gets a two-line .lrc file and is started, then ActivityStatusBarLyrics
 * opens with overlays disallowed. Turning the feature on must then fail and request the system
 * overlay page. After the permission is granted and the activity goes through a stop and restart,
 * the setting must be on, the paused-display row enabled, and an overlay window showing the first
 * lyric line. overlayWindow finds that window among the views the shadow window manager holds.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import data.MusicDatabase;
import host.AppStart;
import host.FreshProcess;
import host.SampleSongs;
import lyric.LyricSettingsManager;
import media.music.musicplayer.mp3player.R;
import player.PlayerManager;

@RunWith(RobolectricTestRunner.class)
public class ActivityStatusBarLyricsTest {

    /** The text views the app has put on screen as overlay windows. */
    private static TextView overlayWindow() {
        // This returns the first TextView in the order ShadowWindowManagerImpl lists its views. If
        // there is none, it throws an AssertionError, so the test fails with a message and not a
        // null dereference.
        WindowManager windowManager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (view instanceof TextView) {
                return (TextView) view;
            }
        }
        throw new AssertionError("no lyric window");
    }

    @Test
    public void turnedOnAfterOverlayPermissionShowsPlayingLine() throws Exception {
        FreshProcess.reset();
        List<File> files = SampleSongs.install();
        // The lyric file goes in the same folder as the first installed song. Its lines are timed
        // at 0 s and 30 s, so near the start of playback the first line is current.
        try (FileOutputStream out = new FileOutputStream(new File(files.get(0).getParentFile(), "morning.lrc"))) {
            out.write("[00:00.00]First line\n[00:30.00]Later line\n".getBytes(StandardCharsets.UTF_8));
        }
        AppStart.launch();
        List<Music> songs = MusicDatabase.getInstance().getMusicList(new MusicSet(-1));
        // Every song titled "Morning Light" is passed to playAll, so with duplicates the last
        // match plays. With none, nothing plays.
        for (int i = 0; i < songs.size(); i++) {
            if ("Morning Light".equals(songs.get(i).getTitle())) {
                PlayerManager.getInstance().playAll(songs, i);
            }
        }
        SampleSongs.settle(300);

        // Overlays are denied before the activity is built, so it starts in the state without
        // permission.
        ShadowSettings.setCanDrawOverlays(false);
        ActivityController<ActivityStatusBarLyrics> controller = Robolectric.buildActivity(ActivityStatusBarLyrics.class).setup();
        ActivityStatusBarLyrics activity = controller.get();
        View showPaused = activity.findViewById(R.id.preference_sbar_lyric_show_paused);
        // The paused-display row stays disabled while the feature is off.
        assertFalse(showPaused.isEnabled());

        // Without the overlay permission the switch stays off and the system page is opened.
        activity.findViewById(R.id.preference_sbar_lyric_enable).performClick();
        assertFalse(LyricSettingsManager.getInstance().getSettings().isEnabled());
        boolean asked = false;
        // This drains every intent started for result and records whether any of them is the
        // overlay permission page, so their order and count don't matter.
        for (ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult(); request != null;
                request = shadowOf(activity).getNextStartedActivityForResult()) {
            asked |= Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(request.intent.getAction());
        }
        assertTrue(asked);

        // The user allows it and comes back.
        ShadowSettings.setCanDrawOverlays(true);
        // The full pause, stop, restart, start, resume run stands in for coming back from the
        // system page. The assertions below need the setting switched on by this return alone,
        // with no further click.
        controller.pause().stop().restart().start().resume();
        SampleSongs.settle(500);

        assertTrue(LyricSettingsManager.getInstance().getSettings().isEnabled());
        assertTrue(activity.findViewById(R.id.preference_sbar_lyric_enable).isSelected());
        assertTrue(showPaused.isEnabled());
        // Shown while paused too, so the line is there whatever the player is doing.
        showPaused.performClick();
        SampleSongs.settle(500);
        // The total of the settle waits stays far below the 30 s mark, so the 00:00 line is the
        // one the window must show.
        assertEquals("First line", overlayWindow().getText().toString());
    }
}
