package popupwindow;

/**
 * One row of a ListPopup menu: a plain entry, an entry that opens a submenu, a checkable entry or
 * a non-clickable title row. An entry may show a summary line under its title.
 */
public class PopupItem {
    static final int TYPE_NORMAL = 0;
    static final int TYPE_SUB_MENU = 1;
    static final int TYPE_TITLE = 2;
    static final int TYPE_CHECKABLE = 3;

    private final int titleId;
    private final int type;
    private boolean checked;
    private String summary;

    private PopupItem(int titleId, int type) {
        this.titleId = titleId;
        this.type = type;
    }

    public static PopupItem create(int titleId) {
        return new PopupItem(titleId, TYPE_NORMAL);
    }

    public static PopupItem createWithSubMenu(int titleId) {
        return new PopupItem(titleId, TYPE_SUB_MENU);
    }

    public static PopupItem createTitle(int titleId) {
        return new PopupItem(titleId, TYPE_TITLE);
    }

    public static PopupItem createCheckable(int titleId, boolean checked) {
        PopupItem item = new PopupItem(titleId, TYPE_CHECKABLE);
        item.checked = checked;
        return item;
    }

    public int getTitleId() {
        return titleId;
    }

    public PopupItem setSummary(String summary) {
        this.summary = summary;
        return this;
    }

    int getType() {
        return type;
    }

    boolean isChecked() {
        return checked;
    }

    String getSummary() {
        return summary;
    }
}
