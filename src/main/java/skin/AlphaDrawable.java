package skin;

import android.graphics.drawable.Drawable;

/**
 * Draws a theme background drawable with a colour laid over it.
 */
public class AlphaDrawable extends ThemeDrawable {

    public AlphaDrawable(Drawable drawable) {
        super(drawable);
    }
}
