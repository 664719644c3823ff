/*
 * Reads technical details from a song's audio header through jaudiotagger and returns them as a
 * four-int array for the details dialog. The singleton's constructor turns the library's logging
 * off once.
 */
package audio;

import android.text.TextUtils;

import com.prisario.music.entity.Music;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.AudioHeader;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads the audio header of a song's file for the details dialog.
 */
public class MusicTagReader {
    private static MusicTagReader instance;

    private MusicTagReader() {
        Logger.getLogger("org.jaudiotagger").setLevel(Level.OFF);
    }

    public static synchronized MusicTagReader getInstance() {
        if (instance == null) {
            instance = new MusicTagReader();
        }
        return instance;
    }

    /**
     * Bit rate (bps), sample rate (Hz), channels and bits per sample; -1 where unknown.
     */
    public int[] readAudioInfo(Music music) {
        // Slots are filled in order, so a failure partway keeps the values already read and leaves
        // the rest at -1.
        int[] info = {-1, -1, -1, -1};
        String path = music == null ? null : music.getPath();
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return info;
        }
        try {
            AudioFile audioFile = AudioFileIO.read(new File(path));
            AudioHeader header = audioFile.getAudioHeader();
            if (header != null) {
                // The header gives kbps; multiplying by 1000 yields bps, e.g. 320 becomes 320000.
                info[0] = (int) header.getBitRateAsNumber() * 1000;
                info[1] = header.getSampleRateAsNumber();
                info[2] = parseChannels(header.getChannels());
                Integer bits = header.getBitsPerSample();
                info[3] = bits == null ? -1 : bits;
            }
        } catch (Exception e) {
            // Unreadable or unknown formats keep -1.
        }
        return info;
    }

    /**
     * Turns the header's channel text into a count. Any text containing "stereo", such as "Joint
     * Stereo", is 2, and "mono" is 1. Otherwise the first run of digits is used, e.g. "5.1" gives
     * 5, and text with no digits gives -1. A digit run too long for an int throws, which
     * readAudioInfo's catch absorbs.
     */
    private static int parseChannels(String channels) {
        if (channels == null) {
            return -1;
        }
        String lower = channels.toLowerCase();
        if (lower.contains("stereo")) {
            return 2;
        }
        if (lower.contains("mono")) {
            return 1;
        }
        StringBuilder digits = new StringBuilder();
        for (char c : channels.toCharArray()) {
            if (Character.isDigit(c)) {
                digits.append(c);
            } else if (digits.length() > 0) {
                break;
            }
        }
        return digits.length() == 0 ? -1 : Integer.parseInt(digits.toString());
    }
}
