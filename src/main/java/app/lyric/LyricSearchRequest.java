package app.lyric;

import com.prisario.music.entity.Music;

/**
 * A lyric lookup for one song.
 */
public class LyricSearchRequest {
    private final Music music;

    public LyricSearchRequest(Music music) {
        this.music = music;
    }

    public Music getMusic() {
        return music;
    }
}
