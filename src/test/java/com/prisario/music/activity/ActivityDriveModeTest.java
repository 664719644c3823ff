/*
 * Follows the drawer's drive-mode entry through ActivityDriveRemind into ActivityDriveMode and
 * checks that drive mode controls the shared PlayerManager. The warning preference is switched on
 * after launch, so the first tap has to start the reminder. Confirming the reminder clears the
 * preference, finishes the reminder and starts drive mode. Drive mode's total-time text follows
 * the current song, and its next button moves playback from the first listed song to the second. A
 * second drawer tap then starts drive mode directly.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import host.FreshProcess;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.common.MusicPreferences;
import data.MusicDatabase;
import host.AppStart;
import host.SampleSongs;
import media.music.musicplayer.mp3player.R;
import player.MusicUtil;
import mode.PlayMode;
import player.PlayerManager;

@RunWith(RobolectricTestRunner.class)
public class ActivityDriveModeTest {

    /**
     * Drawer "Drive mode" shows the warning first; confirming opens drive mode, whose next button
     * moves the player on, and later starts skip the warning.
     */
    @Test
    public void warningOnceThenDriveModeControlsThePlayer() throws Exception {
        FreshProcess.reset();
        SampleSongs.install();
        Activity main = AppStart.launch();
        MusicPreferences.getInstance().setDriveWarning(true);
        List<Music> songs = MusicDatabase.getInstance().getMusicList(new MusicSet(-1));
        PlayerManager.getInstance().setPlayMode(PlayMode.valueOf(PlayMode.LOOP_ALL));
        // Playback starts at index 0 and position 0, so drive mode opens on songs.get(0).
        PlayerManager.getInstance().playList(songs, 0, 0);
        SampleSongs.settle(200);

        main.findViewById(R.id.slidingmenu_drive_mode).performClick();
        // The click only records an intent; the reminder is built by hand from it, as drive mode
        // is below.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityDriveRemind.class.getName(), intent.getComponent().getClassName());
        ActivityDriveRemind remind = Robolectric.buildActivity(ActivityDriveRemind.class, intent).setup().get();
        remind.findViewById(R.id.drive_warning_confirm).performClick();
        assertFalse(MusicPreferences.getInstance().isDriveWarning());
        assertTrue(remind.isFinishing());

        intent = shadowOf(remind).getNextStartedActivity();
        assertEquals(ActivityDriveMode.class.getName(), intent.getComponent().getClassName());
        ActivityDriveMode drive = Robolectric.buildActivity(ActivityDriveMode.class, intent).setup().get();
        TextView total = drive.findViewById(R.id.drive_mode_total_time);
        assertEquals(MusicUtil.formatTime(songs.get(0).getDuration()), total.getText().toString());
        drive.findViewById(R.id.drive_mode_next).performClick();
        SampleSongs.settle(300);
        assertEquals(songs.get(1), PlayerManager.getInstance().getCurrentMusic());
        // After next, the same TextView shows the second song's duration, formatted the same way
        // as the first.
        assertEquals(MusicUtil.formatTime(songs.get(1).getDuration()), total.getText().toString());

        // With the preference now false, the same drawer entry skips the reminder.
        main.findViewById(R.id.slidingmenu_drive_mode).performClick();
        assertEquals(ActivityDriveMode.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
