package widget;

import android.text.TextUtils;

/**
 * A widget background: a built-in drawable (key and resource) or a picture of the user's (path),
 * with its opacity and whether it is light (dark text on it). The add tile of the background
 * list is an item too.
 */
public class WidgetItem {
    private String key;
    private int resId;
    private String path;
    private boolean light;
    private float alpha = 1f;
    private boolean addButton;

    public WidgetItem(String key, int resId, boolean light) {
        this.key = key;
        this.resId = resId;
        this.light = light;
    }

    public static WidgetItem custom(String path) {
        WidgetItem item = new WidgetItem(null, 0, false);
        item.path = path;
        return item;
    }

    public static WidgetItem addButton() {
        WidgetItem item = new WidgetItem("add", 0, true);
        item.addButton = true;
        return item;
    }

    public WidgetItem copy() {
        WidgetItem item = new WidgetItem(key, resId, light);
        item.copyFrom(this);
        return item;
    }

    public boolean isAddButton() {
        return addButton;
    }

    public boolean isCustom() {
        return path != null;
    }

    public String getKey() {
        return key;
    }

    public String getPath() {
        return path;
    }

    public int getResId() {
        return resId;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public boolean isLight() {
        return light;
    }

    public void copyFrom(WidgetItem item) {
        key = item.key;
        resId = item.resId;
        path = item.path;
        light = item.light;
        alpha = item.alpha;
        addButton = item.addButton;
    }

    /**
     * The same background (the opacity does not count).
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof WidgetItem)) {
            return false;
        }
        WidgetItem other = (WidgetItem) obj;
        return addButton == other.addButton && TextUtils.equals(key, other.key) && TextUtils.equals(path, other.path);
    }

    @Override
    public int hashCode() {
        return (key == null ? 0 : key.hashCode()) * 31 + (path == null ? 0 : path.hashCode());
    }
}
