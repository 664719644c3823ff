package util;

import android.os.Environment;

import java.io.File;

/**
 * File and path string helpers.
 */
public final class FileUtils {

    /** Storage types returned by getStorageType. */
    public static final int STORAGE_INTERNAL = 0;
    public static final int STORAGE_EXTERNAL = 1;

    private FileUtils() {
    }

    /**
     * The last segment of the path, with its extension.
     */
    public static String getFileName(String path) {
        return getFileName(path, true);
    }

    /**
     * The last segment of the path, with or without its extension.
     */
    public static String getFileName(String path, boolean withExtension) {
        if (path == null) {
            return "";
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (!withExtension) {
            int dot = name.lastIndexOf('.');
            if (dot > 0) {
                name = name.substring(0, dot);
            }
        }
        return name;
    }

    public static String getNameWithoutExtension(String path) {
        return getFileName(path, false);
    }

    /**
     * The extension of the file name in lower case, with or without its dot; "" when there is none.
     */
    public static String getExtension(String path, boolean withDot) {
        String name = getFileName(path, true);
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return "";
        }
        return name.substring(withDot ? dot : dot + 1).toLowerCase();
    }

    /**
     * The folder that holds the path, without a trailing separator.
     */
    public static String getParentPath(String path) {
        if (path == null) {
            return "";
        }
        String formatted = formatPath(path);
        int index = formatted.lastIndexOf('/');
        if (index < 0) {
            return "";
        }
        return index == 0 ? "/" : formatted.substring(0, index);
    }

    /**
     * The name of the folder the path names: its last segment.
     */
    public static String getDirectoryName(String path) {
        if (path == null) {
            return "";
        }
        String formatted = formatPath(path);
        return formatted.substring(formatted.lastIndexOf('/') + 1);
    }

    /**
     * The path with backslashes turned into slashes, doubled separators removed and no trailing
     * separator (except for the root itself).
     */
    public static String formatPath(String path) {
        if (path == null) {
            return "";
        }
        String result = path.replace('\\', '/');
        while (result.contains("//")) {
            result = result.replace("//", "/");
        }
        if (result.length() > 1 && result.endsWith("/")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    /**
     * A path that names no existing file: the path itself when it is free, otherwise the name
     * followed by the separator and the first free number, before the extension.
     */
    public static String getUniquePath(String path, String separator) {
        if (!exists(path)) {
            return path;
        }
        String parent = getParentPath(path);
        String name = getNameWithoutExtension(path);
        String extension = getFileName(path, true).substring(name.length());
        String sep = separator == null ? "" : separator;
        for (int i = 1; ; i++) {
            String candidate = parent + "/" + name + sep + i + extension;
            if (!exists(candidate)) {
                return candidate;
            }
        }
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * Deletes a file, or a folder with everything in it. True when nothing is left.
     */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        return file.delete();
    }

    /**
     * STORAGE_INTERNAL for a path on the device's shared storage, STORAGE_EXTERNAL for one on
     * another volume (SD card, USB).
     */
    public static int getStorageType(String path) {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (path == null || formatPath(path).startsWith(root)) {
            return STORAGE_INTERNAL;
        }
        return STORAGE_EXTERNAL;
    }
}
