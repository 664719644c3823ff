package equalizer;

import app.common.MusicPreferences;

/**
 * Conversions for the band sliders: a slider fraction 0..1 is a level of -15..+15 dB (kept in
 * millibels), and the band count and labels follow the five- or ten-band setting.
 */
public final class ProgressConverter {
    public static final int MIN_LEVEL = -1500;
    public static final int MAX_LEVEL = 1500;
    static final String KEY_TEN_BANDS = "use_ten_bands";

    private static final String[] FIVE_LABELS = {"60Hz", "230Hz", "910Hz", "3.6kHz", "14kHz"};
    private static final int[] FIVE_FREQUENCIES = {60, 230, 910, 3600, 14000};
    private static final String[] TEN_LABELS = {"31Hz", "62Hz", "125Hz", "250Hz", "500Hz", "1kHz", "2kHz", "4kHz", "8kHz", "16kHz"};
    private static final int[] TEN_FREQUENCIES = {31, 62, 125, 250, 500, 1000, 2000, 4000, 8000, 16000};

    private ProgressConverter() {
    }

    public static boolean isTenBands() {
        return effect.EffectSupport.isSupported(effect.EffectSupport.FEATURE_TEN_BANDS)
                && MusicPreferences.getInstance().getBoolean(KEY_TEN_BANDS, false);
    }

    public static int getBandCount() {
        return isTenBands() ? 10 : 5;
    }

    public static int toLevel(float fraction) {
        fraction = Math.max(0f, Math.min(1f, fraction));
        return Math.round(MIN_LEVEL + fraction * (MAX_LEVEL - MIN_LEVEL));
    }

    public static float toFraction(int level) {
        return (level - MIN_LEVEL) / (float) (MAX_LEVEL - MIN_LEVEL);
    }

    public static String getLabel(int band) {
        String[] labels = isTenBands() ? TEN_LABELS : FIVE_LABELS;
        return band >= 0 && band < labels.length ? labels[band] : "";
    }

    /**
     * Centre frequency of the slider band, in Hz.
     */
    static int getFrequency(int band) {
        int[] frequencies = isTenBands() ? TEN_FREQUENCIES : FIVE_FREQUENCIES;
        return frequencies[Math.max(0, Math.min(band, frequencies.length - 1))];
    }
}
