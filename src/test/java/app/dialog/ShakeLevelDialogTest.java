/*
 * Checks that shaking the phone skips to the next song only when the force reaches the stored
 * shake level, and that the level dialog changes that level. The private helper feeds one
 * accelerometer reading per call through the shadow sensor manager. The test then plays a
 * three-song loop and shakes at forces 20 and 12. It lowers the threshold through the dialog's
 * seek bar and plus button, and ends with a shake while paused. The accelerometer must be
 * registered on the shadow manager before the helper runs, since the helper looks up the default
 * accelerometer.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.TextView;

import com.prisario.music.activity.ActivitySetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import app.common.MusicPreferences;
import host.SampleSongs;
import media.music.musicplayer.mp3player.R;
import mode.PlayMode;
import player.PlayerManager;
import player.PlayerTests;

@RunWith(RobolectricTestRunner.class)
public class ShakeLevelDialogTest {

    /** One reading of the accelerometer: the phone shaken with this much force beyond gravity. */
    private static void shake(SensorManager sensors, float force) {
        // The reading puts all the force on the z axis, with x and y at zero. For example, a force
        // of 20 gives a z value of gravity plus 20.
        SensorEvent event = SensorEventBuilder.newBuilder(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                new float[]{0, 0, SensorManager.GRAVITY_EARTH + force}).build();
        // Time moves on 1100 ms before every reading, so two shakes in this test never arrive back
        // to back.
        PlayerTests.advance(1100);
        // The event goes to every listener registered with the shadow sensor manager, the app's
        // shake listener among them.
        shadowOf(sensors).sendSensorEventToListeners(event);
    }

    @Test
    public void shakeSkipsSongsAtTheChosenLevel() throws Exception {
        PlayerTests.startApp();
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Robolectric's sensor manager has no accelerometer until one is added here. Without it,
        // getDefaultSensor in shake would have nothing to return.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        MusicPreferences.getInstance().putBoolean("preference_shake_change_music", true);
        PlayerManager player = PlayerManager.getInstance();
        // Looping over all songs makes the skip order fixed: Morning Light, then River Song, then
        // Night Walk.
        player.setPlayMode(PlayMode.valueOf(PlayMode.LOOP_ALL));
        player.playList(PlayerTests.songs("Morning Light", "River Song", "Night Walk"), 0, 0);

        // A hard shake skips at the stored level, a light one does not.
        shake(sensors, 20f);
        // Playback started at index 0, so one accepted shake moves it from Morning Light to River
        // Song.
        assertEquals("River Song", player.getCurrentMusic().getTitle());
        shake(sensors, 12f);
        // A force of 12 is below the default threshold, so the song stays the same.
        assertEquals("River Song", player.getCurrentMusic().getTitle());

        // The most sensitive level: a light shake skips too.
        ActivitySetting activity = Robolectric.buildActivity(ActivitySetting.class).setup().get();
        ShakeLevelDialog dialog = ShakeLevelDialog.newInstance();
        dialog.show(activity.getSupportFragmentManager(), null);
        SampleSongs.settle(100);
        View view = dialog.getView();
        com.prisario.music.view.SeekBar seekBar = view.findViewById(R.id.shake_level_seek);
        // The bar is set one below its maximum so that a single plus tap brings it to the top.
        seekBar.setProgress(seekBar.getMax() - 1);
        view.findViewById(R.id.shake_level_plus).performClick();
        // The label shows progress plus one. After the plus tap the progress equals max, so the
        // label reads max + 1.
        assertEquals(String.valueOf(seekBar.getMax() + 1), ((TextView) view.findViewById(R.id.shake_level_number)).getText().toString());
        view.findViewById(R.id.dialog_button_ok).performClick();
        // The top of the bar is stored as a shake level of 1.0.
        assertEquals(1.0f, MusicPreferences.getInstance().getShakeLevel(), 0.001f);
        shake(sensors, 12f);
        // With the lowered level, the same force of 12 now skips from River Song to Night Walk.
        assertEquals("Night Walk", player.getCurrentMusic().getTitle());

        // Paused, shaking does nothing.
        player.pause();
        // Even a force of 20, which skipped before, is ignored while playback is paused.
        shake(sensors, 20f);
        assertEquals("Night Walk", player.getCurrentMusic().getTitle());
    }
}
