package helper;

import android.app.Activity;
import android.content.Intent;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.prisario.music.activity.ActivityShortcutLauncher;
import com.prisario.music.entity.MusicSet;

import app.common.MusicSetUtil;
import media.music.musicplayer.mp3player.R;
import util.ToastUtil;

/**
 * Pins a launcher shortcut that opens a music set in ActivityShortcutLauncher.
 */
public final class ShortcutUtil {

    private ShortcutUtil() {
    }

    /**
     * Asks the launcher to pin a shortcut for the set. The shortcut's intent carries
     * extra_type "music_set" and, in extra_data, the set as JSON (MusicSetUtil.musicSetToJson),
     * which ActivityShortcutLauncher reads back with MusicSetUtil.musicSetFromJson.
     */
    public static void addShortcut(Activity activity, MusicSet musicSet) {
        if (!ShortcutManagerCompat.isRequestPinShortcutSupported(activity)) {
            ToastUtil.show(activity, R.string.failed);
            return;
        }
        Intent intent = new Intent(activity, ActivityShortcutLauncher.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("extra_type", "music_set");
        intent.putExtra("extra_data", MusicSetUtil.musicSetToJson(musicSet));
        String label = MusicSetUtil.getMusicSetFolderName(musicSet);
        if (label == null || label.isEmpty()) {
            label = activity.getString(R.string.app_name);
        }
        ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(activity, "music_set_" + musicSet.getId() + "_" + musicSet.getName())
                .setShortLabel(label)
                .setIcon(IconCompat.createWithResource(activity, R.drawable.util_shortcut_music_set))
                .setIntent(intent)
                .build();
        ShortcutManagerCompat.requestPinShortcut(activity, info, null);
    }
}
