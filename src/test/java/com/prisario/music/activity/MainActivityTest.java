/*
 * Robolectric tests that start the main activity on the sample songs and drive it the way a user
 * would. Each test resets the process state and installs the sample songs, in that order, before
 * AppStart launches the activity. It then taps views, sends touch events or back presses, and
 * checks the texts on screen, the shared PlayerManager singleton and any started intents. frames
 * must run after anything that animates, because the panel and drawer states checked afterwards
 * only change once the clock has moved and the window has been drawn. miniPlayerTitle reads the
 * mini player's text because its pager may hold more than one page at a time.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prisario.music.view.panel.SlidingUpPanelLayout;
import com.prisario.music.service.GenresUpdateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import app.common.MusicPreferences;
import app.fragment.LibraryTabFragment;
import app.fragment.PlaylistFragment;
import data.MusicDatabase;
import host.AppStart;
import host.FreshProcess;
import host.SampleSongs;
import host.Ui;
import media.music.musicplayer.mp3player.R;
import player.PlayerManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The song title on the mini player's page in view. */
    static String miniPlayerTitle(Activity activity) {
        // A page counts as "in view" only when its left edge equals the pager's scroll offset, so
        // a pager caught between pages returns null.
        ViewPager pager = activity.findViewById(R.id.main_control_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) {
                return ((TextView) page.findViewById(R.id.item_main_control_title)).getText().toString();
            }
        }
        return null;
    }

    /** Lets the clock run and draws the window frame by frame, as the screen would. */
    static void frames(Activity activity) {
        // The bitmap is only a drawing target; its 480×800 size has no effect on the checks. Five
        // rounds of 100 ms move the clock 500 ms in all.
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            activity.getWindow().getDecorView().draw(new Canvas(bitmap));
        }
    }

    @Test
    public void startAllowedScansTheSongsAndShowsTheLibrary() throws Exception {
        FreshProcess.reset();
        SampleSongs.install();
        MainActivity activity = (MainActivity) AppStart.launch();

        // The count and the "(4)" label show the four sample songs, field_recording included, now
        // that the scan has finished during launch.
        assertEquals(4, MusicDatabase.getInstance().getMusicCount(-1));
        assertTrue(activity.getCurrentFragment() instanceof LibraryTabFragment);
        List<String> texts = AppStart.shownTexts(Ui.root(activity));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Library", "Songs", "Albums", "Artists", "Genres", "Folders",
                "(4)", "field_recording", "Morning Light", "The Samples")));
    }

    @Test
    public void startDeniedQuitsTheApp() throws Exception {
        FreshProcess.reset();
        SampleSongs.install();
        // The false argument makes the launch go down the refused path, and the check is that the
        // activity is finishing rather than showing the library.
        Activity activity = AppStart.launch(false);

        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachLibraryTabListsWhatTheSongsMake() throws Exception {
        FreshProcess.reset();
        SampleSongs.install();
        Activity activity = AppStart.launch();
        // The genres come from the media store in a service the scan starts, as on a device.
        Intent service;
        // Drains the queue of started services until it is empty (null), and runs only the genre
        // service. Without this, the Genres tab would have no genres to list.
        while ((service = shadowOf(activity.getApplication()).getNextStartedService()) != null) {
            if (GenresUpdateService.class.getName().equals(service.getComponent().getClassName())) {
                Robolectric.buildService(GenresUpdateService.class, service).create().startCommand(0, 1);
            }
        }
        SampleSongs.settle(1000);
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        View pages = activity.findViewById(R.id.view_pager);
        // Each row begins with the tab's title and count, followed by names and counts that must
        // all appear. containsAll makes this a subset check, so any other texts on the page are
        // ignored.
        String[][] expected = {
                {"Albums", "(3)", "First Album", "The Samples | 2 songs", "Late Hours", "Blue Notes | 1 song"},
                {"Artists", "(3)", "The Samples", "1 album | 2 songs", "Blue Notes", "1 album | 1 song"},
                {"Genres", "(3)", "Rock", "2 songs", "Jazz", "1 song", "unknown"},
                {"Folders", "(3)", "Rock", "2 songs", "Jazz", "1 song"},
        };
        for (int i = 0; i < expected.length; i++) {
            // The offset of 1 skips the Songs tab at position 0, which the first test already
            // checks.
            Ui.tap(tabs.getTabAt(i + 1).view);
            SampleSongs.settle(300);
            List<String> texts = AppStart.shownTexts(pages);
            assertTrue(texts.toString(), texts.containsAll(Arrays.asList(expected[i])));
        }
    }

    @Test
    public void tappingASongPlaysItInTheMiniPlayer() throws Exception {
        FreshProcess.reset();
        SampleSongs.install();
        Activity activity = AppStart.launch();
        View songs = activity.findViewById(R.id.view_pager);
        View playPause = activity.findViewById(R.id.main_control_play_pause);

        Ui.tapText(songs, "Morning Light");
        assertTrue(PlayerManager.getInstance().isPlaying());
        assertEquals("Morning Light", PlayerManager.getInstance().getCurrentMusic().getTitle());
        assertEquals("Morning Light", miniPlayerTitle(activity));
        // The play/pause button is selected while playing, so its selected state follows
        // PlayerManager.isPlaying().
        assertTrue(playPause.isSelected());

        Ui.tap(playPause);
        assertFalse(PlayerManager.getInstance().isPlaying());
        assertFalse(playPause.isSelected());

        // Shuffle is the first play mode: next picks another song at random.
        Ui.tap(activity.findViewById(R.id.main_control_next));
        assertTrue(PlayerManager.getInstance().isPlaying());
        String next = PlayerManager.getInstance().getCurrentMusic().getTitle();
        // Any song other than Morning Light is accepted; the test does not fix which one shuffle
        // picks.
        assertFalse(next.equals("Morning Light"));
        assertEquals(next, miniPlayerTitle(activity));

        Ui.tapText(songs, "Play all");
        assertTrue(PlayerManager.getInstance().isPlaying());
        // Play all starts at field_recording, the first song in the list order.
        assertEquals("field_recording", miniPlayerTitle(activity));

        // Dragging the mini player up opens the larger panel; its back button closes it again.
        SlidingUpPanelLayout panel = activity.findViewById(R.id.main_sliding_up_panel);
        int[] at = new int[2];
        panel.getLocationInWindow(at);
        long time = SystemClock.uptimeMillis();
        // The touch lands 40 px inside the panel's left edge and 30 px below the top of its second
        // child, the collapsed mini player.
        float x = at[0] + 40;
        float y = at[1] + panel.getChildAt(1).getTop() + 30;
        activity.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            // Five moves of 60 px, 16 ms apart, drag 300 px upward. The UP at y - 300 ends the
            // gesture after 96 ms.
            activity.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 16, MotionEvent.ACTION_MOVE, x, y - i * 60, 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(time, time + 96, MotionEvent.ACTION_UP, x, y - 300, 0));
        frames(activity);
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panel.getPanelState());
        View expanded = activity.findViewById(R.id.main_fragment_banner_2);
        // The expanded view shows the song that Play all started, so it shares its state with the
        // mini player.
        assertEquals("field_recording", ((TextView) expanded.findViewById(R.id.main_control_title)).getText().toString());
        Ui.tap(expanded.findViewById(R.id.main_control_play_pause));
        assertFalse(PlayerManager.getInstance().isPlaying());
        Ui.tap(expanded.findViewById(R.id.main_control_back));
        frames(activity);
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, panel.getPanelState());
    }

    @Test
    public void theDrawerOpensTheMoreMenu() throws Exception {
        FreshProcess.reset();
        SampleSongs.install();
        MainActivity activity = (MainActivity) AppStart.launch();
        // The toolbar's navigation control is found by type, as an ImageButton inside the toolbar,
        // rather than by id.
        View navigation = Ui.find(activity.findViewById(R.id.toolbar), v -> v instanceof ImageButton);

        Ui.tap(navigation);
        frames(activity);
        assertTrue(activity.getDrawerLayout().isDrawerOpen(Gravity.START));
        View menu = activity.findViewById(R.id.main_drawer_menu);
        List<String> texts = AppStart.shownTexts(menu);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Library", "Playlists", "Widget", "Equalizer", "Theme",
                "Drive mode", "Settings", "Quit")));

        // Back closes the drawer first and keeps the app.
        activity.onBackPressed();
        frames(activity);
        assertFalse(activity.getDrawerLayout().isDrawerOpen(Gravity.START));
        // The first back press is used up by the drawer, so the activity must not start finishing.
        assertFalse(activity.isFinishing());
        // Reopens the drawer, because the taps below go to items inside the menu.
        Ui.tap(navigation);
        frames(activity);

        Ui.tapText(menu, "Settings");
        assertEquals(ActivitySetting.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // After Settings, the drawer menu is still reachable, so this tap still finds Playlists.
        Ui.tapText(menu, "Playlists");
        frames(activity);
        SampleSongs.settle(300);
        assertFalse(activity.getDrawerLayout().isDrawerOpen(Gravity.START));
        assertTrue(activity.getCurrentFragment() instanceof PlaylistFragment);
        // The stored menu index becomes 1 once Playlists is selected.
        assertEquals(1, MusicPreferences.getInstance().getMenuIndex());
    }
}
