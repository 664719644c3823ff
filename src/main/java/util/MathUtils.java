package util;

/**
 * Small float helpers.
 */
public final class MathUtils {

    private static final float EPSILON = 1e-4f;

    private MathUtils() {
    }

    /**
     * True when the two values differ by less than a ten-thousandth.
     */
    public static boolean isEqual(float a, float b) {
        return Math.abs(a - b) < EPSILON;
    }

    public static float clamp(float value, float min, float max) {
        return value < min ? min : (value > max ? max : value);
    }

    /**
     * The value at fraction t of the way from a to b.
     */
    public static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    /**
     * The fraction of the way from a to b at which value lies; the inverse of lerp.
     */
    public static float inverseLerp(float a, float b, float value) {
        return a == b ? 0f : (value - a) / (b - a);
    }
}
