package player;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import com.lb.library.ApplicationHolder;

import app.common.MusicPreferences;

/**
 * Shake to change song: while playing and switched on, a shake of the phone skips to the next
 * song. The level (0..1) sets how hard the shake must be; higher levels need less force.
 */
public class ShakeManager implements SensorEventListener {
    private static final long MIN_INTERVAL = 1000;

    private static ShakeManager instance;

    private float level;
    private boolean listening;
    private long lastShake;

    private ShakeManager() {
        level = MusicPreferences.getInstance().getShakeLevel();
    }

    public static synchronized ShakeManager getInstance() {
        if (instance == null) {
            instance = new ShakeManager();
        }
        return instance;
    }

    public void setLevel(float level) {
        this.level = level;
    }

    /**
     * Listens to the accelerometer while the option is on and the player plays.
     */
    public void refresh() {
        boolean wanted = MusicPreferences.getInstance().isShakeChangeMusic() && PlayerManager.getInstance().isPlaying();
        SensorManager sensorManager = getSensorManager();
        if (sensorManager == null) {
            return;
        }
        if (wanted && !listening) {
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (sensor != null) {
                listening = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
            }
        } else if (!wanted && listening) {
            sensorManager.unregisterListener(this);
            listening = false;
        }
    }

    private SensorManager getSensorManager() {
        Context context = ApplicationHolder.getInstance().getContext();
        return context == null ? null : (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Acceleration (beyond gravity) that counts as a shake: from 25 m/s² at level 0 down to
     * 8 m/s² at level 1.
     */
    private float getThreshold() {
        return 25f - 17f * Math.max(0f, Math.min(1f, level));
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        double force = Math.abs(Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH);
        long now = SystemClock.elapsedRealtime();
        if (force > getThreshold() && now - lastShake > MIN_INTERVAL) {
            lastShake = now;
            PlayerManager.getInstance().next();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
