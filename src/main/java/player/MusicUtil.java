package player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import app.base.music.util.TextHighlightUtil;
import data.MediaDataLoader;
import data.MusicDatabase;
import media.music.musicplayer.mp3player.R;

/**
 * Static helpers about songs for the screens: time, date and size text, keyword highlighting,
 * positions in lists, seek steps and icons, picking an image, rescanning the media.
 */
public final class MusicUtil {
    /**
     * Seek step of the forward and backward buttons, in milliseconds.
     */
    private static final int SEEK_STEP = 10000;

    private static final String[] LOSSLESS = {".flac", ".wav", ".ape", ".alac", ".aiff", ".aif", ".dsf", ".dff", ".wv"};

    private MusicUtil() {
    }

    /**
     * A time as m:ss, or h:mm:ss from one hour on.
     */
    public static String formatTime(long millis) {
        long seconds = Math.max(0, millis) / 1000;
        long hours = seconds / 3600;
        long minutes = (seconds / 60) % 60;
        long secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, secs);
    }

    /**
     * A song's length, as formatTime writes it.
     */
    public static String formatDuration(long millis) {
        return formatTime(millis);
    }

    /**
     * A date (milliseconds since the epoch) as year-month-day.
     */
    public static String formatDate(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(millis));
    }

    public static String formatSize(Context context, long bytes) {
        return Formatter.formatFileSize(context, bytes);
    }

    /**
     * The text with every occurrence of the keyword (any case) in the colour.
     */
    public static CharSequence highlightKeyword(String text, String keyword, int color) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(keyword)) {
            return text;
        }
        return TextHighlightUtil.highlight(text, keyword, color);
    }

    /**
     * Index of the song in the list, -1 when absent.
     */
    public static int indexOf(List list, Music music) {
        return list == null || music == null ? -1 : list.indexOf(music);
    }

    /**
     * The songs of all the sets, each once; copy gives copies of the songs.
     */
    public static List<Music> getMusicsOfSets(List sets, boolean copy) {
        Set<Music> musics = new LinkedHashSet<>();
        if (sets != null) {
            for (Object item : sets) {
                if (item instanceof MusicSet) {
                    List list = MusicDatabase.getInstance().getMusicList((MusicSet) item);
                    if (list != null) {
                        for (Object music : list) {
                            musics.add((Music) music);
                        }
                    }
                }
            }
        }
        List<Music> result = new ArrayList<>(musics.size());
        for (Music music : musics) {
            result.add(copy ? music.copy() : music);
        }
        return result;
    }

    /**
     * True when a list load should not be shown yet: it came back empty while the media scan is
     * still running (the screen keeps its loading state).
     */
    public static boolean shouldSkipUpdate(MusicSet set, int count) {
        return shouldSkipUpdate(set == null ? 0 : set.getId(), count);
    }

    public static boolean shouldSkipUpdate(int setId, int count) {
        return count == 0 && MediaDataLoader.getInstance().isLoading();
    }

    /**
     * The quality badge of the song (lossless files), 0 for none.
     */
    public static int getQualityFlag(Music music) {
        if (music == null || music.getPath() == null) {
            return 0;
        }
        String path = music.getPath().toLowerCase(Locale.US);
        for (String extension : LOSSLESS) {
            if (path.endsWith(extension)) {
                return R.drawable.player_quality_hq;
            }
        }
        return 0;
    }

    public static int getRewindPosition() {
        return Math.max(0, PlayerManager.getInstance().getProgress() - SEEK_STEP);
    }

    public static int getForwardPosition() {
        int position = PlayerManager.getInstance().getProgress() + SEEK_STEP;
        int duration = PlayerManager.getInstance().getDuration();
        return duration > 0 ? Math.min(position, duration) : position;
    }

    public static int getForwardStep() {
        return SEEK_STEP;
    }

    public static int getBackwardStep() {
        return -SEEK_STEP;
    }

    public static int getForwardIcon() {
        return R.drawable.player_seek_forward;
    }

    public static int getBackwardIcon() {
        return R.drawable.player_seek_backward;
    }

    /**
     * Opens the system picker for one image; the result comes back under requestCode.
     */
    public static void pickImage(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            activity.startActivityForResult(Intent.createChooser(intent, null), requestCode);
        } catch (Exception e) {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Reads the media library again into the app's database.
     */
    public static void rescanMedia(boolean full) {
        MediaDataLoader.rescan(full);
    }

    /**
     * Songs that lyric search and editing cannot handle: the placeholder and songs without a file.
     */
    public static boolean isUnsupported(Music music) {
        return music == null || music.getId() == -1 || TextUtils.isEmpty(music.getPath());
    }
}
