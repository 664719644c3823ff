package host;

/*
 * The host's part of the start and the tests: the device's music folder holding a few sample songs,
 * the media store (the stand-in in stubs/hostmedia) registered under its authority, and the
 * device's media player told each file's duration, as a device would know it.
 */

import android.os.Environment;

import hostmedia.MediaStoreStandIn;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class SampleSongs {
    private static final int RATE = 8000;

    private SampleSongs() {
    }

    public static File musicFolder() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
    }

    /** Registers the media store and writes the sample songs into the music folder. */
    public static List<File> install() throws Exception {
        Logger.getLogger("org.jaudiotagger").setLevel(Level.OFF);
        Robolectric.buildContentProvider(MediaStoreStandIn.class).create("media");
        List<File> files = new ArrayList<>();
        files.add(write("Rock/morning.wav", 5, "Morning Light", "The Samples", "First Album", "Rock"));
        files.add(write("Rock/river.wav", 6, "River Song", "The Samples", "First Album", "Rock"));
        files.add(write("Jazz/night.wav", 7, "Night Walk", "Blue Notes", "Late Hours", "Jazz"));
        files.add(write("Untagged/field_recording.wav", 4, null, null, null, null));
        return files;
    }

    /**
     * Writes a tone of the given length as 16-bit mono WAV, tagged when title is not null, and
     * tells the media player its duration.
     */
    public static File write(String path, int seconds, String title, String artist, String album, String genre) throws Exception {
        File file = new File(musicFolder(), path);
        file.getParentFile().mkdirs();
        int samples = seconds * RATE;
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeBytes("RIFF");
            out.writeInt(Integer.reverseBytes(36 + samples * 2));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(RATE));
            out.writeInt(Integer.reverseBytes(RATE * 2));
            out.writeShort(Short.reverseBytes((short) 2));
            out.writeShort(Short.reverseBytes((short) 16));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(samples * 2));
            for (int i = 0; i < samples; i++) {
                out.writeShort(Short.reverseBytes((short) (Math.sin(i * 2 * Math.PI * 440 / RATE) * 8000)));
            }
        }
        if (title != null) {
            AudioFile audio = AudioFileIO.read(file);
            Tag tag = audio.getTagOrCreateAndSetDefault();
            tag.setField(FieldKey.TITLE, title);
            tag.setField(FieldKey.ARTIST, artist);
            tag.setField(FieldKey.ALBUM, album);
            tag.setField(FieldKey.GENRE, genre);
            audio.commit();
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
        return file;
    }

    /** Waits for the app's background work, running the main thread's queue meanwhile. */
    public static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }
}
