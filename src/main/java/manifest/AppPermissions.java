package manifest;

import android.Manifest;

/**
 * The permission names of the storage and audio request.
 */
public final class AppPermissions {

    private AppPermissions() {
    }

    /**
     * The permissions for reading audio from Android 13 on.
     */
    public static String[] audioPermissions() {
        return new String[]{Manifest.permission.READ_MEDIA_AUDIO};
    }

    public static String readStoragePermission() {
        return Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    public static String writeStoragePermission() {
        return Manifest.permission.WRITE_EXTERNAL_STORAGE;
    }
}
