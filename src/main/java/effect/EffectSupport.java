/*
 * Reports whether the device offers an audio-effect feature. Only FEATURE_TEN_BANDS can come out
 * true, and only when the system's effect list holds an equalizer. The list is queried once, under
 * a lock, and the answer is kept for the rest of the process; a failed query counts as false.
 */
package effect;

import android.media.audiofx.AudioEffect;

/**
 * Which audio-effect features this device offers. Feature 1 is the ten-band equalizer, which
 * needs the system equalizer.
 */
public final class EffectSupport {
    public static final int FEATURE_TEN_BANDS = 1;

    /**
     * Null until the first query, then the kept answer.
     */
    private static Boolean equalizerAvailable;

    private EffectSupport() {
    }

    public static boolean isSupported(int feature) {
        if (feature == FEATURE_TEN_BANDS) {
            return hasEqualizer();
        }
        return false;
    }

    private static synchronized boolean hasEqualizer() {
        if (equalizerAvailable == null) {
            boolean found = false;
            try {
                AudioEffect.Descriptor[] descriptors = AudioEffect.queryEffects();
                if (descriptors != null) {
                    for (AudioEffect.Descriptor descriptor : descriptors) {
                        if (AudioEffect.EFFECT_TYPE_EQUALIZER.equals(descriptor.type)) {
                            found = true;
                            break;
                        }
                    }
                }
            } catch (RuntimeException | LinkageError e) {
                found = false;
            }
            equalizerAvailable = found;
        }
        return equalizerAvailable;
    }
}
