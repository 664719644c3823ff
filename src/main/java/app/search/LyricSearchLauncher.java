package app.search;

import com.prisario.music.activity.ActivityLrcNetSearch;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;

/**
 * Opens the lyric search for a song under the name the user typed.
 */
public final class LyricSearchLauncher {
    private LyricSearchLauncher() {
    }

    public static void launch(BaseActivity activity, Music music, String name) {
        ActivityLrcNetSearch.open(activity, music, name);
    }
}
