package event;

/**
 * Posted when the content or order of a playlist changed. type tells who changed it:
 * 0 the edit screen, 1 the song list.
 */
public class PlaylistUpdateEvent {
    private final int type;

    public PlaylistUpdateEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
