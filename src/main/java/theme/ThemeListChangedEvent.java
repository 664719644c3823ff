package theme;

/**
 * Posted when the list of the user's skins changed.
 */
public class ThemeListChangedEvent {

    public ThemeListChangedEvent() {
    }
}
