package event;

/**
 * Tells the lyric views which display settings changed. Each flag marks one group of settings
 * to re-read from the preferences.
 */
public class LyricSettings {
    private final boolean textSize;
    private final boolean textColor;
    private final boolean autoScroll;
    private final boolean align;
    private final boolean style;

    public LyricSettings(boolean textSize, boolean textColor, boolean autoScroll, boolean align, boolean style) {
        this.textSize = textSize;
        this.textColor = textColor;
        this.autoScroll = autoScroll;
        this.align = align;
        this.style = style;
    }

    public boolean hasTextSize() {
        return textSize;
    }

    public boolean hasTextColor() {
        return textColor;
    }

    public boolean hasAutoScroll() {
        return autoScroll;
    }

    public boolean hasAlign() {
        return align;
    }

    public boolean hasStyle() {
        return style;
    }
}
