package event;

import com.prisario.music.entity.MusicSet;

/**
 * Posted when one set was removed, so screens showing it can close.
 */
public class MusicSetEvent {
    private final MusicSet musicSet;

    public MusicSetEvent(MusicSet musicSet) {
        this.musicSet = musicSet;
    }

    public MusicSet getMusicSet() {
        return musicSet;
    }
}
