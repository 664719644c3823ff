/*
 * Saves a song entity's title, artist, album, genre, track and year into its file with
 * jaudiotagger, creating a tag when the file has none. Each field is either set or, when empty,
 * removed, so clearing a value in the entity also clears it in the file.
 */
package audio;

import android.text.TextUtils;
import android.util.Log;

import com.prisario.music.entity.Music;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes a song's edited tags (title, artist, album, genre, track, year) into its audio file.
 */
public final class MusicTagWriter {
    private static final String TAG = "MusicTagWriter";

    private MusicTagWriter() {
    }

    /**
     * Returns false when the file can't be read or written (unknown format, read-only, missing).
     */
    public static boolean write(Music music) {
        String path = music == null ? null : music.getPath();
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return false;
        }
        Logger.getLogger("org.jaudiotagger").setLevel(Level.OFF);
        try {
            AudioFile audioFile = AudioFileIO.read(new File(path));
            Tag tag = audioFile.getTagOrCreateAndSetDefault();
            setText(tag, FieldKey.TITLE, music.getTitle());
            setText(tag, FieldKey.ARTIST, music.getArtist());
            setText(tag, FieldKey.ALBUM, music.getAlbum());
            setText(tag, FieldKey.GENRE, music.getGenre());
            // Track and year of 0 or less count as unset and are removed from the tag.
            setText(tag, FieldKey.TRACK, music.getTrackNumber() > 0 ? String.valueOf(music.getTrackNumber()) : null);
            setText(tag, FieldKey.YEAR, music.getYear() > 0 ? String.valueOf(music.getYear()) : null);
            // Writes the changed tag back into the same file. A failure here also ends in the
            // catch and returns false.
            audioFile.commit();
            return true;
        } catch (Exception e) {
            Log.w(TAG, "tags not written: " + path, e);
            return false;
        }
    }

    /**
     * A null or empty value deletes the field instead of writing an empty one.
     */
    private static void setText(Tag tag, FieldKey key, String value) throws Exception {
        if (TextUtils.isEmpty(value)) {
            tag.deleteField(key);
        } else {
            tag.setField(key, value);
        }
    }
}
