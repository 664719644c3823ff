package widget;

/**
 * The style chosen for one widget type ("classify", such as "List").
 */
public class SkinHolder {
    private final String classify;
    private SkinStyle style;

    public SkinHolder(String classify, SkinStyle style) {
        this.classify = classify;
        this.style = style;
    }

    public String getClassify() {
        return classify;
    }

    public SkinStyle getStyle() {
        return style;
    }

    public void setStyle(SkinStyle style) {
        this.style = style;
    }
}
