package event;

/**
 * Posted when the "allow playing along with other apps" setting changes.
 */
public class SimultaneousPlayChangedEvent {
    private final boolean enabled;

    public SimultaneousPlayChangedEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
