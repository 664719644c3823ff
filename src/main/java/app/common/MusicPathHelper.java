package app.common;

import android.os.Environment;

import java.io.File;

/**
 * Where the app writes its own files on the shared storage.
 */
public final class MusicPathHelper {

    private MusicPathHelper() {
    }

    /**
     * The folder for clips saved by the audio editor, ending with a separator. It is created when
     * missing.
     */
    public static String getClipDirectory() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Clips");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }
}
