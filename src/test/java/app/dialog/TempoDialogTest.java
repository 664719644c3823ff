/*
 * Checks the tempo dialog on the play screen. The speed presets and reset change both the stored
 * preference and the player engine, playback keeps its playing or paused state, and a pitch change
 * made through the player appears in the dialog. The labels are compared as the localized prefix
 * followed by a value formatted to two decimals.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.prisario.music.activity.MusicPlayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.common.MusicPreferences;
import host.SampleSongs;
import media.music.musicplayer.mp3player.R;
import player.PlayerManager;
import player.PlayerTests;

@RunWith(RobolectricTestRunner.class)
public class TempoDialogTest {

    @Test
    public void presetsAndResetsSetSpeedAndPitch() throws Exception {
        PlayerTests.startApp();
        PlayerManager player = PlayerManager.getInstance();
        player.playList(PlayerTests.songs("Morning Light", "River Song"), 0, 0);
        MusicPlayActivity activity = Robolectric.buildActivity(MusicPlayActivity.class).setup().get();
        TempoDialog dialog = TempoDialog.newInstance();
        dialog.show(activity.getSupportFragmentManager(), null);
        SampleSongs.settle(100);
        View view = dialog.getView();
        TextView tempo = view.findViewById(R.id.popup_text_tempo);
        TextView pitch = view.findViewById(R.id.popup_text_pitch);
        // Each label is its localized name followed by ": ", so the checks hold in any locale.
        String speedLabel = activity.getString(R.string.equalizer_speed) + ": ";
        String pitchLabel = activity.getString(R.string.equalizer_pitch) + ": ";
        // Speed is shown with two decimals and an " x" suffix, so the default of 1 reads "1.00 x".
        assertEquals(speedLabel + "1.00 x", tempo.getText().toString());

        // The fastest preset: twice the speed, kept for the next song, playback goes on.
        view.findViewById(R.id.popup_text_speed_4).performClick();
        assertEquals(2.0f, MusicPreferences.getInstance().getPlaySpeed(), 0.001f);
        // The preset is applied to the running engine as well as stored in preferences.
        assertEquals(2.0f, player.getPlayerEngine().getSpeed(), 0.001f);
        assertEquals(speedLabel + "2.00 x", tempo.getText().toString());
        // The chosen preset is marked as selected.
        assertTrue(view.findViewById(R.id.popup_text_speed_4).isSelected());
        assertTrue(player.isPlaying());
        player.next();
        // After moving to the next song the engine still runs at 2.0, so the speed is taken from
        // the stored value and not reset per song.
        assertEquals(2.0f, player.getPlayerEngine().getSpeed(), 0.001f);

        // A paused song stays paused when the speed changes.
        player.pause();
        view.findViewById(R.id.popup_text_speed_1).performClick();
        // The slowest preset is 0.5.
        assertEquals(0.5f, player.getPlayerEngine().getSpeed(), 0.001f);
        assertFalse(player.isPlaying());

        view.findViewById(R.id.popup_refresh_tempo).performClick();
        // The tempo reset brings the engine back to 1.0 and the label back to "1.00 x".
        assertEquals(1.0f, player.getPlayerEngine().getSpeed(), 0.001f);
        assertEquals(speedLabel + "1.00 x", tempo.getText().toString());

        // Pitch set elsewhere shows here; its reset puts it back.
        player.setPitch(1.5f, true);
        SampleSongs.settle(50);
        // Pitch is shown with two decimals and no suffix. The dialog updates even though the
        // change came from outside it.
        assertEquals(pitchLabel + "1.50", pitch.getText().toString());
        view.findViewById(R.id.popup_refresh_pitch).performClick();
        SampleSongs.settle(50);
        // The pitch reset clears both the stored preference and the engine's pitch.
        assertEquals(1.0f, MusicPreferences.getInstance().getPlayPitch(), 0.001f);
        assertEquals(1.0f, player.getPlayerEngine().getPitch(), 0.001f);
        assertEquals(pitchLabel + "1.00", pitch.getText().toString());
    }
}
