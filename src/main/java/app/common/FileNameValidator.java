package app.common;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.WindowManager;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

import media.music.musicplayer.mp3player.R;
import util.ResUtil;
import util.ToastUtil;

/**
 * App helpers around song files: file-name checks, sharing songs, the folder summary of a set,
 * the theme download error and the keep-screen-on flag.
 */
public final class FileNameValidator {

    /** Characters no file name on the shared storage may contain. */
    private static final String INVALID_CHARS = "\\/:*?\"<>|";

    private FileNameValidator() {
    }

    /**
     * True when the name cannot be used for a file: empty, blank, a dot name or with a reserved
     * character.
     */
    public static boolean isInvalid(String name) {
        if (name == null || name.trim().isEmpty() || name.equals(".") || name.equals("..")) {
            return true;
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c < 0x20 || INVALID_CHARS.indexOf(c) >= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the share sheet for the song's audio file.
     */
    public static void shareMusic(Activity activity, Music music) {
        if (music == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("audio/*");
        intent.putExtra(Intent.EXTRA_STREAM, getUri(music));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        ResUtil.start(activity, Intent.createChooser(intent, activity.getString(R.string.share)));
    }

    /**
     * Opens the share sheet for the audio files of all the songs.
     */
    public static void shareMusics(Activity activity, List<Music> musics) {
        if (musics == null || musics.isEmpty()) {
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>(musics.size());
        for (Music music : musics) {
            uris.add(getUri(music));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("audio/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        ResUtil.start(activity, Intent.createChooser(intent, activity.getString(R.string.share)));
    }

    /**
     * The folder path of a folder set (id -6), shown under its menu entry; null for other sets.
     */
    public static String getSummary(Activity activity, MusicSet musicSet) {
        if (musicSet == null || musicSet.getId() != -6) {
            return null;
        }
        return musicSet.getPath();
    }

    /**
     * Tells the user that downloading the theme failed.
     */
    public static void showError(Activity activity) {
        ToastUtil.show(activity, R.string.download_failed);
    }

    /**
     * Keeps the activity's screen on while keepScreenOn is true.
     */
    public static void apply(Activity activity, boolean keepScreenOn) {
        if (keepScreenOn) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private static Uri getUri(Music music) {
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, music.getId());
    }
}
