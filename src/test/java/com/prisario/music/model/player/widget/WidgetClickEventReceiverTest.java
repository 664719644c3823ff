/*
 * Checks the home-screen list widget against the player queue. The test plays the whole library in
 * loop-all order from the first song. It then builds the widget's row factory by hand, renders one
 * row into a real view and compares its position and title with the queue. Broadcasts like the
 * widget's own clicks then change the song, and each is given 200 ms to be handled before the
 * current song is checked.
 */
package com.prisario.music.model.player.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import host.FreshProcess;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import data.MusicDatabase;
import host.AppStart;
import host.SampleSongs;
import media.music.musicplayer.mp3player.R;
import mode.PlayMode;
import player.PlayerManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetClickEventReceiverTest {

    /**
     * The list widget's rows show the queue; a tapped row's position plays that song, a stale
     * position is dropped, and the widget's next button moves on.
     */
    @Test
    public void listRowsAndButtonsDriveThePlayer() throws Exception {
        FreshProcess.reset();
        SampleSongs.install();
        AppStart.launch();
        Application app = RuntimeEnvironment.getApplication();
        List<Music> songs = MusicDatabase.getInstance().getMusicList(new MusicSet(-1));
        // Loop-all keeps the order fixed, so next from index 2 lands on index 3 rather than on a
        // random song.
        PlayerManager.getInstance().setPlayMode(PlayMode.valueOf(PlayMode.LOOP_ALL));
        PlayerManager.getInstance().playList(songs, 0, 0);
        SampleSongs.settle(200);

        WidgetQueueService.QueueRemoteFactory rows = new WidgetQueueService.QueueRemoteFactory(app.getPackageName());
        rows.onCreate();
        // The factory has one row for each queued song.
        assertEquals(songs.size(), rows.getCount());
        RemoteViews row = rows.getViewAt(2);
        FrameLayout parent = new FrameLayout(app);
        // RemoteViews hold only a description of the row; applying them into a parent builds the
        // views whose texts can be read.
        parent.addView(row.apply(app, parent));
        // Positions are shown counting from 1, so row index 2 shows "3".
        assertEquals("3", ((TextView) parent.findViewById(R.id.widget_queue_item_position)).getText().toString());
        assertEquals(songs.get(2).getTitle(), ((TextView) parent.findViewById(R.id.widget_queue_item_title)).getText().toString());

        app.sendBroadcast(new Intent("music_action_change_music2").setPackage(app.getPackageName()).putExtra("music_action_data", 2));
        SampleSongs.settle(200);
        assertEquals(songs.get(2), PlayerManager.getInstance().getCurrentMusic());
        // A position equal to the queue size, 4 here, is one past the last row. It is dropped, so
        // the current song stays at index 2.
        app.sendBroadcast(new Intent("music_action_change_music2").setPackage(app.getPackageName()).putExtra("music_action_data", songs.size()));
        SampleSongs.settle(200);
        assertEquals(songs.get(2), PlayerManager.getInstance().getCurrentMusic());
        app.sendBroadcast(new Intent("music_action_next").setPackage(app.getPackageName()));
        SampleSongs.settle(200);
        assertEquals(songs.get(3), PlayerManager.getInstance().getCurrentMusic());
    }
}
