/*
 * Walks through the play-queue screen, opened from the mini player's queue button. It plays a row,
 * marks it as a favourite, drags another row below it, removes a song through the row menu, saves
 * the queue, and clears it. After each step it compares the player's queue, the shown rows and the
 * "position/size" label. clickText taps the nearest clickable ancestor of a text. dialog looks up
 * an open dialog fragment by type and reports the fragments and latest toast when none is found.
 */
package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.CommonDialog;
import app.dialog.SongMenuDialog;

import com.prisario.music.activity.ActivityPlayQueue;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import data.MusicDatabase;
import host.SampleSongs;
import host.Ui;
import media.music.musicplayer.mp3player.R;
import mode.PlayMode;
import player.PlayerManager;
import player.PlayerTests;

@RunWith(RobolectricTestRunner.class)
public class PlayQueueFragmentTest {

    private static List<String> titles(List<Music> songs) {
        List<String> titles = new ArrayList<>();
        for (Music music : songs) {
            titles.add(music.getTitle());
        }
        return titles;
    }

    private static List<String> queueTitles() {
        // The queue is read from the player rather than the screen, so the checks compare the
        // model with the rows.
        return titles(PlayerManager.getInstance().getQueue(false));
    }

    /** Taps the clickable view around the text shown under root. */
    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.hasOnClickListeners()) {
                    return v.performClick();
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static DialogFragment dialog(ActivityPlayQueue activity, Class<? extends DialogFragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return (DialogFragment) fragment;
            }
        }
        // The failure message lists the fragments present and the latest toast text, to show what
        // appeared instead.
        throw new AssertionError("no dialog " + activity.getSupportFragmentManager().getFragments() + " " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void queueIsShownPlayedReorderedEditedSavedAndCleared() throws Exception {
        Activity main = PlayerTests.startApp();
        PlayerManager player = PlayerManager.getInstance();
        player.setPlayMode(PlayMode.valueOf(PlayMode.LOOP_ALL));
        player.playList(PlayerTests.songs("Morning Light", "River Song", "Night Walk"), 0, 0);
        SampleSongs.settle(100);

        // The mini player's queue button opens the queue.
        main.findViewById(R.id.main_control_list).performClick();
        // The button only starts an activity. Its intent is taken from the shadow and used to
        // build the queue screen.
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityPlayQueue activity = Robolectric.buildActivity(ActivityPlayQueue.class, intent).setup().get();
        SampleSongs.settle(200);
        TextView info = activity.findViewById(R.id.queue_info);
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // The label is the 1-based index of the playing song over the queue size: song 1 of 3.
        assertEquals("1/3", info.getText().toString());
        assertEquals(List.of("Morning Light", "River Song", "Night Walk"), Ui.rowTitles(list));

        // Tap a row to play it.
        list.getChildAt(1).performClick();
        SampleSongs.settle(100);
        assertEquals("River Song", player.getCurrentMusic().getTitle());
        assertEquals("2/3", info.getText().toString());

        // The playing row's heart makes it a favourite.
        list.getChildAt(1).findViewById(R.id.music_item_favorite).performClick();
        SampleSongs.settle(300);
        assertTrue(list.getChildAt(1).findViewById(R.id.music_item_favorite).isSelected());
        // The set with id 1 now holds River Song as its only song.
        assertEquals(List.of("River Song"), titles(MusicDatabase.getInstance().getMusicList(new MusicSet(1))));

        // Drag the first row below the playing one: the song keeps playing, where it was.
        PlayerTests.advance(2000);
        int position = player.getProgress();
        // Two seconds of playback give a non-zero position to compare after the drag.
        assertTrue(position > 0);
        Ui.dragDown(list, 0, R.id.music_item_drag);
        // Reordering the queue does not restart the playing song, because its position did not go
        // back.
        assertTrue(player.getProgress() >= position);
        assertEquals(List.of("River Song", "Morning Light", "Night Walk"), queueTitles());
        assertEquals(List.of("River Song", "Morning Light", "Night Walk"), Ui.rowTitles(list));
        assertEquals("River Song", player.getCurrentMusic().getTitle());
        assertTrue(player.isPlaying());
        // River Song is now first in the queue, so the label goes from "2/3" back to "1/3" while
        // the same song plays.
        assertEquals("1/3", info.getText().toString());

        // The row menu takes a song out of the queue.
        PlayerTests.advance(600);
        // After the drag the rows read River Song, Morning Light, Night Walk, so child 2 opens the
        // menu for Night Walk.
        list.getChildAt(2).findViewById(R.id.music_item_menu).performClick();
        SampleSongs.settle(100);
        assertTrue(clickText(dialog(activity, SongMenuDialog.class).getView(), activity.getString(R.string.remove_from_queue)));
        SampleSongs.settle(100);
        assertEquals(List.of("River Song", "Morning Light"), queueTitles());
        assertEquals(List.of("River Song", "Morning Light"), Ui.rowTitles(list));
        // Removing a song that is not playing leaves the playing one first, and the size drops to
        // 2.
        assertEquals("1/2", info.getText().toString());

        // Save the queue as a playlist.
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        ((MenuBuilder) toolbar.getMenu()).performItemAction(toolbar.getMenu().findItem(R.id.menu_save), 0);
        // Saving does not write a playlist here. It starts the playlist picker, checked by its
        // class name.
        assertEquals(ActivityPlaylistSelect.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Clear it, after confirming.
        PlayerTests.advance(600);
        activity.findViewById(R.id.queue_clear).performClick();
        SampleSongs.settle(100);
        // Clear only acts after the confirmation dialog's OK is pressed.
        dialog(activity, CommonDialog.class).getView().findViewById(R.id.dialog_button_ok).performClick();
        PlayerTests.advance(100);
        assertEquals(0, player.getQueueSize());
        assertFalse(player.isPlaying());
        assertEquals("0/0", info.getText().toString());
        // Once the queue is empty, the player stops, the label reads "0/0" and the list is hidden.
        assertFalse(list.isShown());
    }
}
