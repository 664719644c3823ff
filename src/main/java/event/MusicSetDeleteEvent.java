package event;

/**
 * Posted when the set lists must be rebuilt; carries the new value of the switch that caused it.
 */
public class MusicSetDeleteEvent {
    private final boolean selected;

    public MusicSetDeleteEvent(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }
}
