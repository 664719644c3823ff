/*
 * Tests the sleep timer screen, reached the way a user reaches it from settings, against a
 * three-song queue that start sets up in loop-all mode. openSleep clicks the settings row, checks
 * that the started intent targets ActivitySleep, and builds that activity from the intent. In the
 * first test a ten-minute preset, checked either side of the ten-minute mark, stops playback. In
 * the second an empty custom entry is rejected, and a one-minute entry with the wait option lets
 * the current song play to its end before stopping.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.common.MusicPreferences;
import host.SampleSongs;
import media.music.musicplayer.mp3player.R;
import mode.PlayMode;
import player.PlayerManager;
import player.PlayerTests;
import player.SleepTimer;

@RunWith(RobolectricTestRunner.class)
public class ActivitySleepTest {
    private PlayerManager player;

    @Before
    public void start() throws Exception {
        PlayerTests.startApp();
        player = PlayerManager.getInstance();
        // Loop-all keeps the queue going past the end of a track, so a stop seen later comes from
        // the timer and not from the list running out.
        player.setPlayMode(PlayMode.valueOf(PlayMode.LOOP_ALL));
        player.playList(PlayerTests.songs("Morning Light", "River Song", "Night Walk"), 0, 0);
    }

    /** Settings, then the sleep row: the timer screen. */
    private ActivitySleep openSleep() throws Exception {
        ActivitySetting setting = Robolectric.buildActivity(ActivitySetting.class).setup().get();
        setting.findViewById(R.id.preference_sleep).performClick();
        Intent intent = shadowOf(setting).getNextStartedActivity();
        assertEquals(ActivitySleep.class.getName(), intent.getComponent().getClassName());
        ActivitySleep sleep = Robolectric.buildActivity(ActivitySleep.class, intent).setup().get();
        SampleSongs.settle(100);
        return sleep;
    }

    @Test
    public void timerStopsPlaybackWhenTimeIsUp() throws Exception {
        // The after-timer operation is set before the screen opens, so the screen starts from this
        // value.
        MusicPreferences.getInstance().setAfterTimerOperation(0);
        ActivitySleep sleep = openSleep();
        sleep.findViewById(R.id.sleep_item_10).performClick();
        // Pressing back commits the picked duration and closes the screen. The timer then reports
        // 10 minutes.
        sleep.onBackPressed();
        assertTrue(sleep.isFinishing());
        assertEquals(10, SleepTimer.getInstance().getMinutes());

        // 9 minutes in, playback must still be running. The next 61 000 ms take the total to 601
        // 000 ms, one second past the 600 000 ms mark.
        PlayerTests.advance(9 * 60_000);
        assertTrue(player.isPlaying());
        PlayerTests.advance(61_000);
        assertFalse(player.isPlaying());
        assertEquals(0, SleepTimer.getInstance().getMinutes());
    }

    @Test
    public void customTimeAndWaitingForTheSongToEnd() throws Exception {
        ActivitySleep sleep = openSleep();
        EditText custom = sleep.findViewById(R.id.sleep_item_custom_edit);
        // An empty custom field makes back refuse to close, and the input_error toast appears.
        custom.setText("");
        sleep.onBackPressed();
        assertFalse(sleep.isFinishing());
        assertEquals(sleep.getString(R.string.input_error), ShadowToast.getTextOfLatestToast());

        // One minute, and the song playing then may finish.
        custom.setText("1");
        sleep.findViewById(R.id.sleep_item_operation_select).performClick();
        sleep.onBackPressed();
        assertTrue(sleep.isFinishing());
        // The custom minute is stored under "sleep_time". The 15 passed is only the fallback for
        // when nothing was stored.
        assertEquals(1, MusicPreferences.getInstance().getInt("sleep_time", 15));
        // This moves the clock 500 ms past the one-minute mark, measured from the current play
        // position. At 2 000 ms of progress it advances 58 500 ms. The timer must then be waiting
        // and playback still running.
        PlayerTests.advance(60_000 - player.getProgress() + 500);
        int position = player.getProgress();
        assertTrue(player.isPlaying());
        assertEquals(SleepTimer.MODE_WAITING, SleepTimer.getInstance().getMode());
        // This advances to 100 ms past the track's end, counted from the position just read. Only
        // then must playback stop and the timer turn off.
        PlayerTests.advance(player.getDuration() - position + 100);
        assertFalse(player.isPlaying());
        assertEquals(SleepTimer.MODE_OFF, SleepTimer.getInstance().getMode());
    }
}
