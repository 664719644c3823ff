package util;

/**
 * Null-safe value helpers.
 */
public final class ObjectUtil {

    private ObjectUtil() {
    }

    /**
     * True when both are null or equal.
     */
    public static boolean isEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * The length of the text, 0 for null.
     */
    public static int getLength(String text) {
        return text == null ? 0 : text.length();
    }

    /**
     * The trimmed text as an int, or defaultValue when it is not a number.
     */
    public static int parseInt(String text, int defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Negative, zero or positive as version1 is lower than, equal to or higher than version2.
     * Versions are dot-separated numbers ("120", "1.2.10"), compared part by part; a missing or
     * non-numeric part counts as 0.
     */
    public static int compareVersion(String version1, String version2) {
        String[] parts1 = version1 == null ? new String[0] : version1.trim().split("\\.");
        String[] parts2 = version2 == null ? new String[0] : version2.trim().split("\\.");
        int count = Math.max(parts1.length, parts2.length);
        for (int i = 0; i < count; i++) {
            int a = i < parts1.length ? parseInt(parts1[i], 0) : 0;
            int b = i < parts2.length ? parseInt(parts2[i], 0) : 0;
            if (a != b) {
                return a < b ? -1 : 1;
            }
        }
        return 0;
    }
}
