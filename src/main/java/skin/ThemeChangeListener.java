package skin;

import android.view.View;

/**
 * Per-view theme hook. The theme manager calls it for every tagged view of a tree it themes.
 */
public interface ThemeChangeListener {

    /**
     * Styles one view by its tag. Returns true when the view was handled, false to leave it to
     * the default handling.
     */
    boolean applyThemeToView(Theme theme, Object tag, View view);
}
