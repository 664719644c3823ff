package event;

/**
 * Posted when the list of playlists changed (order, additions or removals).
 */
public class MusicListUpdateEvent {
    public MusicListUpdateEvent() {
    }
}
