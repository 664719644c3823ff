/*
 * Stand-in for the maker's "hot apps" cross-promotion list, which came from its server. Here the
 * list is always empty: the badge count is 0 and opening the list does nothing.
 */
package hotapp;

import android.app.Activity;

import ads.AdManager;

import java.util.ArrayList;
import java.util.List;

public final class HotAppManager {
    private static final HotAppManager INSTANCE = new HotAppManager();
    private final List<AdManager.DataListener> listeners = new ArrayList<>();

    private HotAppManager() {
    }

    public static HotAppManager getInstance() {
        return INSTANCE;
    }

    public void addListener(AdManager.DataListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(AdManager.DataListener listener) {
        listeners.remove(listener);
    }

    public int getCount() {
        return 0;
    }

    public void open(Activity activity) {
    }
}
