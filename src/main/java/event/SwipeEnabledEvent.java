package event;

/**
 * Switches swipe-to-change-song on the control bar on or off.
 */
public class SwipeEnabledEvent {
    private final boolean enabled;

    public SwipeEnabledEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
