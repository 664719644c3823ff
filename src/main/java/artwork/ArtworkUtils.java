package artwork;

import android.text.TextUtils;

import com.prisario.music.entity.Music;

import java.io.File;

/**
 * Finds where a song's artwork comes from.
 */
public final class ArtworkUtils {

    private ArtworkUtils() {
    }

    /**
     * The artwork file chosen for the song when it still exists, otherwise the song's own file,
     * whose embedded picture is then used. Null for a null song.
     */
    public static String getArtworkPath(Music music) {
        if (music == null) {
            return null;
        }
        // The database keeps the chosen artwork in the entity's lyricPath field.
        String chosen = music.getLyricPath();
        if (!TextUtils.isEmpty(chosen) && new File(chosen).isFile()) {
            return chosen;
        }
        return music.getPath();
    }
}
