package theme;

/**
 * Posted when an edited theme was saved.
 */
public class ThemeChangedEvent {

    public ThemeChangedEvent() {
    }
}
