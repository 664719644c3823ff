/*
 * Opens the now-playing screen from the mini player and checks that its controls drive the shared
 * PlayerManager. The main activity is launched first and a song is played, so the mini player has
 * a title to tap. Ui.followStart turns the activity start that the tap asked for into a running
 * MusicPlayActivity. The checks then read that activity's views after each tap.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AppStart;
import host.FreshProcess;
import host.SampleSongs;
import host.Ui;
import media.music.musicplayer.mp3player.R;
import player.PlayerManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayActivityTest {

    @Test
    public void tappingTheMiniPlayerOpensNowPlaying() throws Exception {
        FreshProcess.reset();
        SampleSongs.install();
        Activity main = AppStart.launch();
        Ui.tapText(main.findViewById(R.id.view_pager), "Morning Light");

        Ui.tapText(main.findViewById(R.id.main_control_pager), "Morning Light");
        // The tap only records an activity start; followStart builds and returns the activity that
        // was started.
        Activity play = Ui.followStart(main);
        assertTrue(play instanceof MusicPlayActivity);
        TextView title = play.findViewById(R.id.music_play_title);
        View playPause = play.findViewById(R.id.music_play_play_pause);
        assertEquals("Morning Light", title.getText().toString());
        assertEquals("The Samples", ((TextView) play.findViewById(R.id.music_play_artist)).getText().toString());
        assertTrue(playPause.isSelected());

        // Shuffle is the first play mode; the mode button moves on to repeat one.
        Ui.tap(play.findViewById(R.id.music_play_mode));
        // One tap of the mode button moves from shuffle to repeat one.
        assertTrue(PlayerManager.getInstance().getPlayMode().isRepeatOne());
        Ui.tap(play.findViewById(R.id.music_play_next));
        // With repeat one, next still moves to another song, Night Walk, and previous returns to
        // Morning Light.
        assertEquals("Night Walk", title.getText().toString());
        Ui.tap(play.findViewById(R.id.music_play_previous));
        assertEquals("Morning Light", title.getText().toString());
        Ui.tap(playPause);
        assertFalse(PlayerManager.getInstance().isPlaying());
        assertFalse(playPause.isSelected());
    }
}
