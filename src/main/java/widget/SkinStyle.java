package widget;

import android.util.SparseIntArray;

/**
 * One style of a home-screen widget: its layout, its background item (the one shown, which the
 * user may change, and the style's default) and the colour of each view on light and on dark
 * backgrounds.
 */
public class SkinStyle {
    private final int layoutId;
    private final WidgetItem background;
    private final WidgetItem defaultBackground;
    private final SparseIntArray lightColors = new SparseIntArray();
    private final SparseIntArray darkColors = new SparseIntArray();

    public SkinStyle(int layoutId, WidgetItem background, WidgetItem defaultBackground) {
        this.layoutId = layoutId;
        this.background = background;
        this.defaultBackground = defaultBackground;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public WidgetItem getBackground() {
        return background;
    }

    public WidgetItem getDefaultBackground() {
        return defaultBackground;
    }

    /** Sets the colour of a view on a light and on a dark background. */
    public SkinStyle setColor(int viewId, int lightColor, int darkColor) {
        lightColors.put(viewId, lightColor);
        darkColors.put(viewId, darkColor);
        return this;
    }

    /**
     * The colour of the view on a light background (dark text) or a dark one (white text). Views
     * without a colour of their own get the primary text colour.
     */
    public int getColor(int viewId, boolean light) {
        return light ? lightColors.get(viewId, 0xDE000000) : darkColors.get(viewId, 0xFFFFFFFF);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        return o instanceof SkinStyle && ((SkinStyle) o).layoutId == layoutId;
    }

    @Override
    public int hashCode() {
        return layoutId;
    }

    @Override
    public String toString() {
        return "SkinStyle{layoutId=" + layoutId + '}';
    }
}
