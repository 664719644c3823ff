package player;

import java.util.Locale;

import app.common.MusicPreferences;

/**
 * Converts between the tempo and pitch bars (0..1) and playback factors (0.5x..2x, the middle of
 * the bar being 1x), and builds the event that tells screens the current values.
 */
public final class SpeedPitchHelper {
    private SpeedPitchHelper() {
    }

    /**
     * Speed and pitch as bar positions, with which of them changed.
     */
    public static class SpeedPitchEvent {
        private final boolean speedChanged;
        private final boolean pitchChanged;
        private final float speedProgress;
        private final float pitchProgress;

        public SpeedPitchEvent(boolean speedChanged, boolean pitchChanged, float speedProgress, float pitchProgress) {
            this.speedChanged = speedChanged;
            this.pitchChanged = pitchChanged;
            this.speedProgress = speedProgress;
            this.pitchProgress = pitchProgress;
        }

        public boolean isSpeedChanged() {
            return speedChanged;
        }

        public boolean isPitchChanged() {
            return pitchChanged;
        }

        public float getSpeedProgress() {
            return speedProgress;
        }

        public float getPitchProgress() {
            return pitchProgress;
        }
    }

    private static float toFactor(float progress) {
        progress = Math.max(0f, Math.min(1f, progress));
        return progress <= 0.5f ? 0.5f + progress : 1.0f + (progress - 0.5f) * 2f;
    }

    private static float toProgress(float factor) {
        float progress = factor <= 1.0f ? factor - 0.5f : 0.5f + (factor - 1.0f) / 2f;
        return Math.max(0f, Math.min(1f, progress));
    }

    public static float toSpeed(float progress) {
        return toFactor(progress);
    }

    public static float toPitch(float progress) {
        return toFactor(progress);
    }

    public static String formatSpeed(float progress) {
        return String.format(Locale.US, "%.2f", toSpeed(progress));
    }

    public static String formatPitch(float progress) {
        return String.format(Locale.US, "%.2f", toPitch(progress));
    }

    /**
     * The stored speed and pitch, both marked changed.
     */
    public static SpeedPitchEvent getCurrentEvent() {
        MusicPreferences preferences = MusicPreferences.getInstance();
        return new SpeedPitchEvent(true, true, toProgress(preferences.getPlaySpeed()), toProgress(preferences.getPlayPitch()));
    }
}
