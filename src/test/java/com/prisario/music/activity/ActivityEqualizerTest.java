/*
 * Robolectric tests of the equalizer screen, each starting from a reset process with sample songs
 * installed and the main activity launched. The screen is opened from the drawer by reading the
 * started intent from the main activity's shadow and building the activity from it. The first test
 * turns the switch on and picks a preset from the popup. It then drops the EqualizerManager
 * singleton by reflection and reopens the screen to show the choice was stored. The second test
 * moves a band, saves it as a named preset through a dialog and resets it. Helpers read private
 * manager fields and advance the main looper between taps.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.audiofx.Equalizer;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

import data.MusicDatabase;
import equalizer.EqualizerManager;
import host.AppStart;
import host.FreshProcess;
import host.SampleSongs;
import host.Ui;
import media.music.musicplayer.mp3player.R;
import player.PlayerManager;

@RunWith(RobolectricTestRunner.class)
public class ActivityEqualizerTest {
    /**
     * Main activity launched anew before each test; drawer taps go to it and started intents are
     * read from its shadow.
     */
    private Activity main;

    @Before
    public void start() throws Exception {
        // The singletons outlive a test in the same sandbox.
        FreshProcess.reset();
        SampleSongs.install();
        main = AppStart.launch();
    }

    private ActivityEqualizer openFromDrawer() throws Exception {
        main.findViewById(R.id.slidingmenu_equalizer).performClick();
        // Robolectric records a started activity instead of launching it, so the intent is taken
        // from the shadow and the activity is built from it below.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityEqualizer.class.getName(), intent.getComponent().getClassName());
        ActivityEqualizer activity = Robolectric.buildActivity(ActivityEqualizer.class, intent).setup().get();
        SampleSongs.settle(200);
        return activity;
    }

    /** The user waits a moment between taps (taps in quick succession count once). */
    private static void pause() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** The effect the equalizer put on the player's audio session. */
    private static Object effect(String name) throws Exception {
        // getDeclaredField throws NoSuchFieldException if the field is renamed, so a rename fails
        // the test instead of passing unnoticed.
        Field field = EqualizerManager.class.getDeclaredField(name);
        field.setAccessible(true);
        // Reads from whatever instance getInstance returns at the time of the call, so after the
        // singleton is cleared this reads the new one.
        return field.get(EqualizerManager.getInstance());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void switchAndPresetReachThePlayingSongAndAreKept() throws Exception {
        List<Music> songs = MusicDatabase.getInstance().getMusicList(new MusicSet(-1));
        // Starts playback first so that the player has an audio session for the equalizer effect
        // to be put on.
        PlayerManager.getInstance().playList(songs, 0, 0);
        SampleSongs.settle(200);
        ActivityEqualizer activity = openFromDrawer();
        Equalizer equalizer = (Equalizer) effect("equalizer");
        assertNotNull(equalizer);
        // The effect exists before the switch is touched but stays off until it is tapped.
        assertFalse(equalizer.getEnabled());

        activity.findViewById(R.id.equalizer_box).performClick();
        assertTrue(EqualizerManager.getInstance().isEnabled());
        assertTrue(equalizer.getEnabled());
        assertTrue(activity.findViewById(R.id.equalizer_text_parent).isEnabled());

        activity.findViewById(R.id.equalizer_text_parent).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView();
        // The popup's list position and the stored preset index are the same number: position 9
        // reads "Pop" and the index checked below is also 9.
        int pop = 9;
        assertEquals("Pop", list.getAdapter().getItem(pop));
        list.performItemClick(null, pop, pop);
        SampleSongs.settle(100);
        // Picking an item closes the popup as well as applying the preset.
        assertFalse(popup.isShowing());
        assertEquals("Pop", text(activity, R.id.equalizer_text));
        assertEquals(9, EqualizerManager.getInstance().getState().getPresetIndex());

        // The choice is stored: read back afresh, the screen opened again shows it.
        activity.finish();
        Field field = EqualizerManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        // Setting the static field to null makes the next getInstance build a new manager, which
        // can only show "Pop" if the choice was written to storage rather than kept in memory.
        field.set(null, null);
        ActivityEqualizer again = openFromDrawer();
        // Pop lowers the lowest band by 1 dB.
        assertEquals("-1", text(again, R.id.equalizer_item_number));
        assertEquals("Pop", text(again, R.id.equalizer_text));
        // The switch's on state survives the rebuild along with the preset.
        assertTrue(again.findViewById(R.id.equalizer_box).isSelected());
    }

    @Test
    public void movedBandsBecomeTheOwnSettingWhichCanBeSavedAndReset() throws Exception {
        ActivityEqualizer activity = openFromDrawer();
        EqualizerManager manager = EqualizerManager.getInstance();
        // Moving band 0 to 900 turns the state into the own setting, which is preset index 0 and
        // is shown as "Custom".
        manager.getState().setBandValue(0, 900);
        SampleSongs.settle(100);
        assertEquals(0, manager.getState().getPresetIndex());
        assertEquals("Custom", text(activity, R.id.equalizer_text));

        // With the own setting in use, the icon saves it as a named preset.
        pause();
        // With the own setting in use, this icon opens a name dialog; the name typed is what the
        // preset row then shows.
        activity.findViewById(R.id.equalizer_icon).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) Ui.find(dialog.getWindow().getDecorView(), v -> v instanceof EditText)).setText("Loud bass");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SampleSongs.settle(100);
        assertEquals("Loud bass", text(activity, R.id.equalizer_text));
        assertEquals(900, manager.getState().getPreset().getBand(0));
        // Saving adds the named preset to the list, bringing the count to 12, and the saved preset
        // keeps band 0 at 900.
        assertEquals(12, manager.getState().getPresets().size());

        pause();
        activity.findViewById(R.id.equalizer_reset).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SampleSongs.settle(100);
        // Reset answers OK in its dialog, moves to preset index 1 ("Normal") and sets band 0 of
        // the own setting at index 0 back to 0.
        assertEquals(1, manager.getState().getPresetIndex());
        assertEquals("Normal", text(activity, R.id.equalizer_text));
        assertEquals(0, manager.getState().getPresets().get(0).getBand(0));
    }
}
