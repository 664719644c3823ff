package skin;

import android.content.Context;

/**
 * Holder of the current theme (the theme store implements it).
 */
public interface SoundClip {

    void setTheme(Theme theme);

    /** Makes sure the current theme can be shown, falling back to the default one. */
    void checkTheme(Context context);

    Theme getTheme();

    /** The default per-view handling of theme tags. */
    ThemeChangeListener getThemeChangeListener();
}
