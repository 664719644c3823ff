/*
 * Checks how playback reacts to audio focus changes by calling the player's focus listener
 * directly. Setup starts a two-song list, then takes the listener from the last focus request
 * recorded by Robolectric's AudioManager shadow, so each test depends on playList having asked for
 * focus. A transient loss pauses playback and a regain resumes the same song. A full loss pauses,
 * a regain does not resume, and the play-queue screen then offers to resume through
 * ResumePlayDialog.
 */
package audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;

import androidx.fragment.app.Fragment;

import com.prisario.music.activity.ActivityPlayQueue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.dialog.ResumePlayDialog;
import host.SampleSongs;
import media.music.musicplayer.mp3player.R;
import player.PlayerManager;
import player.PlayerTests;

@RunWith(RobolectricTestRunner.class)
public class AudioFocusHelperTest {
    private PlayerManager player;
    private AudioManager.OnAudioFocusChangeListener focus;

    @Before
    public void start() throws Exception {
        PlayerTests.startApp();
        player = PlayerManager.getInstance();
        player.playList(PlayerTests.songs("Morning Light", "River Song"), 0, 0);
        AudioManager audioManager = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // Only the most recent request is read, so this has to come after playList.
        focus = shadowOf(audioManager).getLastAudioFocusRequest().listener;
    }

    @Test
    public void shortLossPausesUntilFocusReturns() {
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(player.isPlaying());
        // Progress is sampled after the pause so the 1000 ms advance can show that it stays put.
        int position = player.getProgress();
        PlayerTests.advance(1000);
        assertEquals(position, player.getProgress());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(player.isPlaying());
        assertEquals("Morning Light", player.getCurrentMusic().getTitle());
    }

    @Test
    public void lossPausesAndTheAppOffersToResume() throws Exception {
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(player.isPlaying());
        // Unlike the transient case, regaining focus after a full loss leaves playback stopped.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(player.isPlaying());

        // Back in the app, the offer shows once; OK plays again.
        ActivityPlayQueue activity = Robolectric.buildActivity(ActivityPlayQueue.class).setup().get();
        SampleSongs.settle(200);
        ResumePlayDialog dialog = null;
        // Keeps the last ResumePlayDialog among the attached fragments; dialog stays null if there
        // is none.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ResumePlayDialog) {
                dialog = (ResumePlayDialog) fragment;
            }
        }
        assertNotNull(dialog);
        dialog.getView().findViewById(R.id.dialog_button_ok).performClick();
        SampleSongs.settle(200);
        assertTrue(player.isPlaying());
        // The OK tap also removes the dialog from its fragment manager.
        assertFalse(dialog.isAdded());
    }
}
