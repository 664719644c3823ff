package util;

/**
 * Path comparison.
 */
public final class PathUtil {

    private PathUtil() {
    }

    /**
     * True when both paths name the same place once separators are normalised; case is ignored,
     * as on the shared storage.
     */
    public static boolean isSamePath(String path1, String path2) {
        if (path1 == null || path2 == null) {
            return path1 == path2;
        }
        return FileUtils.formatPath(path1).equalsIgnoreCase(FileUtils.formatPath(path2));
    }
}
