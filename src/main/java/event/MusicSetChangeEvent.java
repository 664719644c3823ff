package event;

import com.prisario.music.entity.MusicSet;

/**
 * Posted when a set was renamed or otherwise changed. oldSet is the set as it was before.
 */
public class MusicSetChangeEvent {
    private final MusicSet oldSet;
    private final MusicSet newSet;

    public MusicSetChangeEvent(MusicSet oldSet, MusicSet newSet) {
        this.oldSet = oldSet;
        this.newSet = newSet;
    }

    public MusicSet getOldSet() {
        return oldSet;
    }

    public MusicSet getNewSet() {
        return newSet;
    }
}
