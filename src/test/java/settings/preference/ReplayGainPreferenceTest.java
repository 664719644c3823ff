/*
 * Plays two sample songs through the app's player while the settings screen changes replay gain.
 * It reads the volume the player set on its MediaPlayer. The mode list stores the chosen mode; the
 * preamp row is hidden at mode 0 and shown at mode 1. That row opens a ReplayGainDialog whose seek
 * bar sets the preamp for songs without gain tags. Going back to mode 0 restores full volume,
 * hides the row and takes the dialog away.
 */
package settings.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.prisario.music.activity.ActivitySetting;
import com.prisario.music.view.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import app.common.MusicPreferences;
import app.dialog.ReplayGainDialog;
import host.SampleSongs;
import host.Ui;
import media.music.musicplayer.mp3player.R;
import player.PlayerManager;
import player.PlayerTests;

@RunWith(RobolectricTestRunner.class)
public class ReplayGainPreferenceTest {

    /** The left volume the device's player was given. */
    private static float volume() throws Exception {
        Field field = PlayerManager.getInstance().getPlayerEngine().getClass().getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        return shadowOf((MediaPlayer) field.get(PlayerManager.getInstance().getPlayerEngine())).getLeftVolume();
    }

    /**
     * Waits 600 through PlayerTests.advance both before the tap and after the pick. The list
     * position is the mode value, as the check after picking 1 shows.
     */
    private static void chooseMode(ActivitySetting setting, int mode) throws Exception {
        PlayerTests.advance(600);
        setting.findViewById(R.id.preference_replay_gain_mode).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) Ui.find(dialog.getWindow().getDecorView(), v -> v instanceof ListView);
        list.performItemClick(list.getAdapter().getView(mode, null, list), mode, mode);
        PlayerTests.advance(600);
    }

    @Test
    public void modeAndPreampSetThePlayingVolume() throws Exception {
        PlayerTests.startApp();
        PlayerManager.getInstance().playList(PlayerTests.songs("Morning Light", "River Song"), 0, 0);
        ActivitySetting setting = Robolectric.buildActivity(ActivitySetting.class).setup().get();
        // settle runs the main looper for 100 ms so the player's start is handled before the
        // volume is read.
        SampleSongs.settle(100);
        View preamp = setting.findViewById(R.id.preference_replay_gain_preamp);
        assertEquals(View.GONE, preamp.getVisibility());
        // Mode 0 leaves the player at full volume.
        assertEquals(1.0f, volume(), 0.001f);

        chooseMode(setting, 1);
        assertEquals(1, MusicPreferences.getInstance().getInt("replay_gain_mode", 0));
        assertEquals(View.VISIBLE, preamp.getVisibility());

        // Songs without gain tags get the second preamp: -6 dB halves the volume.
        PlayerTests.advance(600);
        preamp.performClick();
        SampleSongs.settle(100);
        ReplayGainDialog dialog = null;
        // Keeps the last ReplayGainDialog among the fragments; if none were open, dialog stays
        // null and the next line throws.
        for (Fragment fragment : setting.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ReplayGainDialog) {
                dialog = (ReplayGainDialog) fragment;
            }
        }
        SeekBar withoutTag = dialog.getView().findViewById(R.id.without_tag_seek);
        // Progress is set to three tenths of the maximum in integer arithmetic, so a maximum of
        // 100 gives 30; the assertion below expects this to read as -6 dB.
        withoutTag.setProgress(withoutTag.getMax() * 3 / 10);
        dialog.getView().findViewById(R.id.dialog_button_ok).performClick();
        SampleSongs.settle(100);
        assertEquals(-6f, MusicPreferences.getInstance().getFloat("preamp_without_tag", 0f), 0.01f);
        // -6 dB as a linear volume is 10^(-6/20), about 0.501.
        assertEquals(0.501f, volume(), 0.01f);

        // The next song gets it too; mode none plays at full volume again.
        PlayerManager.getInstance().next();
        // The sample songs carry no gain tags, so the next song gets the same untagged preamp.
        assertEquals(0.501f, volume(), 0.01f);
        chooseMode(setting, 0);
        assertEquals(1.0f, volume(), 0.001f);
        assertEquals(View.GONE, preamp.getVisibility());
        // Choosing mode 0 also takes the open dialog off the fragment manager.
        assertTrue(!dialog.isAdded());
    }
}
