package library;

import android.content.Context;

import com.lb.library.ApplicationHolder;

import java.util.List;

import app.tab.TabHelper;

/**
 * Describes the library's tab order for the settings summary.
 */
public class LibraryOrderHelper {

    /**
     * The titles of the shown library tabs, in their order, joined by commas.
     */
    public static String getCustomOrderName() {
        Context context = ApplicationHolder.getInstance().getContext();
        StringBuilder names = new StringBuilder();
        List<TabHelper.TabItem> tabs = TabHelper.getTabs();
        for (TabHelper.TabItem tab : tabs) {
            if (!tab.selected) {
                continue;
            }
            if (names.length() > 0) {
                names.append(", ");
            }
            names.append(TabHelper.getTitle(context, tab.type));
        }
        return names.toString();
    }
}
