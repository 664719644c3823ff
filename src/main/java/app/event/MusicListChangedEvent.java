package app.event;

/**
 * Posted when the play queue changed. action 0 is a reorder inside the queue; other values
 * mean songs were added or removed. extra is a detail of the action.
 */
public class MusicListChangedEvent {
    private final int action;
    private final int extra;

    public MusicListChangedEvent(int action, int extra) {
        this.action = action;
        this.extra = extra;
    }

    public int getAction() {
        return action;
    }

    public int getExtra() {
        return extra;
    }
}
