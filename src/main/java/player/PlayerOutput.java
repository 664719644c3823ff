/*
 * Sets the player engine's two channel volumes from three factors: a base volume, a per-channel
 * balance and a replay-gain factor read from the song's audio tags. The replay-gain mode and the
 * two preamps are loaded from preferences at construction. Each call to setBaseVolume, setBalance
 * or applyToCurrent stores its part and then pushes the product through apply. The tag's dB value
 * plus the preamp is turned into a linear factor capped at 1, so replay gain can only lower the
 * volume.
 */
package player;

import android.text.TextUtils;
import android.util.Log;

import com.prisario.music.entity.Music;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagField;

import java.io.File;
import java.util.Iterator;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import app.common.MusicPreferences;
import audio.AudioProcessor;
import audio.ReplayGainItem;

/**
 * The volume stage in front of the MediaPlayer: base volume (fades, balance, ducking) times the
 * replay gain of the song (track or album gain from its tags plus the preamp).
 */
public class PlayerOutput implements AudioProcessor, ReplayGainItem {
    private static final String TAG = "PlayerOutput";

    private final PlayerEngine engine;
    private float preampWithTag;
    private float preampWithoutTag;
    /**
     * Mode 0 turns replay gain off, mode 2 reads album gain, and any other nonzero mode reads
     * track gain.
     */
    private int replayGainMode;
    private float baseLeft = 1.0f;
    private float baseRight = 1.0f;
    private float gain = 1.0f;
    private float balanceLeft = 1.0f;
    private float balanceRight = 1.0f;

    PlayerOutput(PlayerEngine engine) {
        this.engine = engine;
        MusicPreferences preferences = MusicPreferences.getInstance();
        replayGainMode = preferences.getInt("replay_gain_mode", 0);
        preampWithTag = preferences.getFloat("preamp_with_tag", 0.0f);
        preampWithoutTag = preferences.getFloat("preamp_without_tag", 0.0f);
        // Turns off the tag library's logging.
        Logger.getLogger("org.jaudiotagger").setLevel(Level.OFF);
    }

    @Override
    public boolean setPreampWithTag(float db) {
        // The return value only reports a change; the new preamp is used at the next
        // applyToCurrent call.
        boolean changed = db != preampWithTag;
        preampWithTag = db;
        return changed;
    }

    @Override
    public boolean setPreampWithoutTag(float db) {
        boolean changed = db != preampWithoutTag;
        preampWithoutTag = db;
        return changed;
    }

    @Override
    public void setReplayGainMode(int mode) {
        replayGainMode = mode;
    }

    public int getReplayGainMode() {
        return replayGainMode;
    }

    void setBaseVolume(float left, float right) {
        baseLeft = left;
        baseRight = right;
        apply();
    }

    /**
     * Works out the gain of the song just loaded and sets the volume.
     */
    void applyToCurrent(Music music) {
        // Resets to unity so that mode 0 or a null song plays at base volume alone.
        gain = 1.0f;
        if (replayGainMode != 0 && music != null) {
            Float tagGain = readGain(music.getPath(), replayGainMode == 2);
            // With a -6 dB tag and a 0 dB preamp the factor is 10^(-0.3), about 0.50. A +3 dB
            // result would be about 1.41 and is capped to 1.0. With no tag, only preampWithoutTag
            // is used.
            float db = tagGain != null ? tagGain + preampWithTag : preampWithoutTag;
            gain = Math.min(1.0f, (float) Math.pow(10, db / 20.0));
        }
        apply();
    }

    void setBalance(float left, float right) {
        balanceLeft = left;
        balanceRight = right;
        apply();
    }

    private void apply() {
        // Replay gain scales both channels equally.
        engine.setVolume(baseLeft * balanceLeft * gain, baseRight * balanceRight * gain);
    }

    /**
     * The REPLAYGAIN_TRACK_GAIN (or ALBUM) value of the file's tag, in dB; null when absent.
     */
    static Float readGain(String path, boolean album) {
        // An empty path or a path that is not a regular file gives null without opening anything.
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        String wanted = album ? "REPLAYGAIN_ALBUM_GAIN" : "REPLAYGAIN_TRACK_GAIN";
        try {
            AudioFile audioFile = AudioFileIO.read(new File(path));
            Tag tag = audioFile.getTag();
            if (tag == null) {
                return null;
            }
            Iterator<TagField> fields = tag.getFields();
            while (fields.hasNext()) {
                TagField field = fields.next();
                String text = field.toString();
                // The key is matched anywhere in the field's text, ignoring case.
                if (text == null || !text.toUpperCase(Locale.US).contains(wanted)) {
                    continue;
                }
                // For text such as "REPLAYGAIN_TRACK_GAIN: -7.25 dB", parsing starts after the key
                // and gives -7.25. If a field has no number, the search moves on to later fields.
                Float value = parseDb(text.substring(text.toUpperCase(Locale.US).indexOf(wanted) + wanted.length()));
                if (value != null) {
                    return value;
                }
            }
        } catch (Exception e) {
            // A read or tag failure is logged at debug level and gives null.
            Log.d(TAG, "no replay gain: " + path);
        }
        return null;
    }

    private static Float parseDb(String text) {
        StringBuilder number = new StringBuilder();
        boolean started = false;
        // Skips leading characters, then collects the first run of digits and dots. A sign is kept
        // only before that run starts, so "=+1.5 dB" gives "+1.5".
        for (char c : text.toCharArray()) {
            if ((c >= '0' && c <= '9') || c == '.' || ((c == '-' || c == '+') && !started)) {
                number.append(c);
                started = true;
            } else if (started) {
                break;
            }
        }
        try {
            // A malformed run such as "1.2.3" gives null.
            return number.length() == 0 ? null : Float.parseFloat(number.toString());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
