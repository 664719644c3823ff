package clipwriter;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.lb.library.ApplicationHolder;
import com.prisario.music.entity.Music;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Writes the clip through the media store (Android 10 on): a pending audio entry under the new
 * song's folder and name, published when the write is done.
 */
public class ScopedClipWriter implements ClipWriter {
    private final Music music;
    private final String fileType;
    private Uri uri;

    public ScopedClipWriter(Music music, String fileType) {
        this.music = music;
        this.fileType = fileType;
    }

    private static String mimeType(String fileType) {
        switch (fileType == null ? "" : fileType.toLowerCase(Locale.US)) {
            case "wav":
                return "audio/x-wav";
            case "m4a":
            case "aac":
                return "audio/mp4";
            default:
                return "audio/mpeg";
        }
    }

    @Override
    public OutputStream open() throws IOException {
        ContentResolver resolver = ApplicationHolder.getInstance().getContext().getContentResolver();
        File file = new File(music.getPath());
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType(fileType));
        values.put(MediaStore.Audio.Media.TITLE, music.getTitle());
        if (Build.VERSION.SDK_INT >= 29) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath(file));
            values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        }
        uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            throw new IOException("media store refused " + file);
        }
        OutputStream out = resolver.openOutputStream(uri);
        if (out == null) {
            throw new IOException("no stream for " + uri);
        }
        return out;
    }

    private static String relativePath(File file) {
        // The storage root: the folder that holds the public Music folder.
        String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getParent() + File.separator;
        String parent = file.getParent() == null ? "" : file.getParent() + File.separator;
        if (parent.startsWith(root)) {
            return parent.substring(root.length());
        }
        return Environment.DIRECTORY_MUSIC + File.separator;
    }

    @Override
    public boolean finish(boolean written) {
        if (uri == null) {
            return false;
        }
        ContentResolver resolver = ApplicationHolder.getInstance().getContext().getContentResolver();
        if (!written) {
            resolver.delete(uri, null, null);
            return false;
        }
        if (Build.VERSION.SDK_INT >= 29) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.IS_PENDING, 0);
            resolver.update(uri, values, null, null);
        }
        Cursor cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst() && cursor.getString(0) != null) {
                    music.setPath(cursor.getString(0));
                }
            } finally {
                cursor.close();
            }
        }
        music.setSize(new File(music.getPath()).length());
        return true;
    }
}
