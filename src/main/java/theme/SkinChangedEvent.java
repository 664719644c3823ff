package theme;

import skin.Theme;

/**
 * Posted when the current skin or its background bitmap changed.
 */
public class SkinChangedEvent {
    private final Theme theme;

    public SkinChangedEvent(Theme theme) {
        this.theme = theme;
    }

    public Theme getTheme() {
        return theme;
    }
}
