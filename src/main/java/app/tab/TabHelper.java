package app.tab;

import android.content.Context;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import app.common.MusicPreferences;
import app.common.MusicSetUtil;
import app.fragment.MusicSetFragment2;
import app.fragment.MusicSetListFragment;
import media.music.musicplayer.mp3player.R;

/**
 * The library tabs: Songs (type 0), Albums (1), Artists (2), Genres (3) and Folders (4). Their
 * order and which of them are shown are kept in the preferences as "type:shown" pairs.
 */
public class TabHelper {
    private static final String KEY_TABS = "library_tabs";
    private static final int[] TYPES = {0, 1, 2, 3, 4};
    /**
     * Music set id listed by each set tab, by type.
     */
    private static final int[] SET_IDS = {-1, -5, -4, -8, -6};

    /**
     * One tab in the tab editor: its type and whether it is shown.
     */
    public static class TabItem {
        public int type;
        public boolean selected;

        public TabItem(int type, boolean selected) {
            this.type = type;
            this.selected = selected;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof TabItem)) return false;
            TabItem other = (TabItem) o;
            return type == other.type && selected == other.selected;
        }

        @Override
        public int hashCode() {
            return type * 31 + (selected ? 1 : 0);
        }
    }

    /**
     * Every tab in the saved order, shown or not. Types missing from the saved value are added
     * at the end as shown.
     */
    public static List<TabItem> getTabs() {
        List<TabItem> items = new ArrayList<>();
        String value = MusicPreferences.getInstance().getString(KEY_TABS, null);
        if (value != null) {
            for (String part : value.split(",")) {
                String[] pair = part.split(":");
                try {
                    int type = Integer.parseInt(pair[0]);
                    if (type >= 0 && type < TYPES.length && indexOfType(items, type) < 0) {
                        items.add(new TabItem(type, pair.length < 2 || "1".equals(pair[1])));
                    }
                } catch (NumberFormatException ignored) {
                }
            }
        }
        for (int type : TYPES) {
            if (indexOfType(items, type) < 0) {
                items.add(new TabItem(type, true));
            }
        }
        return items;
    }

    public static void saveTabs(List<TabItem> items) {
        StringBuilder sb = new StringBuilder();
        for (TabItem item : items) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(item.type).append(':').append(item.selected ? 1 : 0);
        }
        MusicPreferences.getInstance().putString(KEY_TABS, sb.toString());
    }

    /**
     * Types of the shown tabs, in order.
     */
    public static List<Integer> getTabTypes() {
        List<Integer> types = new ArrayList<>();
        for (TabItem item : getTabs()) {
            if (item.selected) {
                types.add(item.type);
            }
        }
        if (types.isEmpty()) {
            types.add(0);
        }
        return types;
    }

    /**
     * Position of the tab type, or 0 when it is not shown.
     */
    public static int indexOf(List<Integer> tabTypes, int tabType) {
        int index = tabTypes.indexOf(tabType);
        return Math.max(index, 0);
    }

    public static int getTabType(List<Integer> tabTypes, int position) {
        if (tabTypes == null || position < 0 || position >= tabTypes.size()) {
            return 0;
        }
        return tabTypes.get(position);
    }

    public static int getCount(List<Integer> tabTypes) {
        return tabTypes == null ? 0 : tabTypes.size();
    }

    public static Fragment createFragment(Context context, int tabType) {
        if (tabType <= 0 || tabType >= SET_IDS.length) {
            return MusicSetFragment2.newInstance(MusicSetUtil.songsSet(context));
        }
        return MusicSetListFragment.newInstance(SET_IDS[tabType]);
    }

    public static String getTitle(Context context, int tabType) {
        switch (tabType) {
            case 1:
                return context.getString(R.string.albums);
            case 2:
                return context.getString(R.string.artists);
            case 3:
                return context.getString(R.string.genres);
            case 4:
                return context.getString(R.string.folders);
            default:
                return context.getString(R.string.songs);
        }
    }

    private static int indexOfType(List<TabItem> items, int type) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).type == type) {
                return i;
            }
        }
        return -1;
    }
}
