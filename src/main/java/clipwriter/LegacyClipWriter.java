package clipwriter;

import android.media.MediaScannerConnection;

import com.lb.library.ApplicationHolder;
import com.prisario.music.entity.Music;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the clip straight to the new song's path and has the media scanner add it.
 */
public class LegacyClipWriter implements ClipWriter {
    private final Music music;

    public LegacyClipWriter(Music music) {
        this.music = music;
    }

    @Override
    public OutputStream open() throws IOException {
        File file = new File(music.getPath());
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return new FileOutputStream(file);
    }

    @Override
    public boolean finish(boolean written) {
        File file = new File(music.getPath());
        if (!written) {
            file.delete();
            return false;
        }
        music.setSize(file.length());
        MediaScannerConnection.scanFile(ApplicationHolder.getInstance().getContext(), new String[]{file.getAbsolutePath()}, null, null);
        return true;
    }
}
