package event;

/**
 * Posted when the sort order of a set changed.
 */
public class SortChangeEvent {
    private final int setId;

    public SortChangeEvent(int setId) {
        this.setId = setId;
    }

    public int getSetId() {
        return setId;
    }
}
