/*
 * Static registry of open popups, each tied to the activity that showed it. register replaces any
 * earlier entry for the same popup, unregister drops it, and dismissAll removes every entry of one
 * activity and closes the popups still showing. The list is a plain static ArrayList with no
 * synchronization.
 */
package window;

import android.app.Activity;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the popup windows that are open, per activity, so a screen can close all of its popups
 * when its configuration changes or it is destroyed.
 */
public class PopupWindowManager {

    private static final class Entry {
        final Activity activity;
        final PopupWindow popupWindow;

        Entry(Activity activity, PopupWindow popupWindow) {
            this.activity = activity;
            this.popupWindow = popupWindow;
        }
    }

    /**
     * Entries keep the activity and the popup until unregister or dismissAll removes them.
     */
    private static final List<Entry> POPUPS = new ArrayList<>();

    private PopupWindowManager() {
    }

    public static void register(Activity activity, PopupWindow popupWindow) {
        // Removing any earlier entry first keeps one entry per popup, even when it is registered
        // again for another activity.
        unregister(popupWindow);
        POPUPS.add(new Entry(activity, popupWindow));
    }

    public static void unregister(PopupWindow popupWindow) {
        // Walks backwards so removing by index does not skip the next element; matches by
        // identity.
        for (int i = POPUPS.size() - 1; i >= 0; i--) {
            if (POPUPS.get(i).popupWindow == popupWindow) {
                POPUPS.remove(i);
            }
        }
    }

    public static void dismissAll(Activity activity) {
        // Iterates over a copy because entries are removed from POPUPS inside the loop, which
        // would throw ConcurrentModificationException on a direct iteration.
        List<Entry> entries = new ArrayList<>(POPUPS);
        for (Entry entry : entries) {
            if (entry.activity == activity) {
                POPUPS.remove(entry);
                if (entry.popupWindow.isShowing()) {
                    entry.popupWindow.dismiss();
                }
            }
        }
    }
}
