package app.lyric.task;

import com.prisario.music.entity.Music;

/**
 * One item of a request batch: the song whose file is handled.
 */
public class LyricRequestItem {
    private final Music music;

    public LyricRequestItem(Music music) {
        this.music = music;
    }

    public Music getMusic() {
        return music;
    }
}
