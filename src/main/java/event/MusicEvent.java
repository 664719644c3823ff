package event;

import com.prisario.music.entity.Music;

/**
 * Posted when the stored data of one song changed, for example its lyric offset.
 */
public class MusicEvent {
    private final Music music;

    public MusicEvent(Music music) {
        this.music = music;
    }

    public Music getMusic() {
        return music;
    }
}
