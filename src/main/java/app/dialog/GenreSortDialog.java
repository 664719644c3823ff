/*
 * Bottom-sheet menu for the genre sort order. Unlike the album and artist menus, it writes raw
 * preference keys, "genre_sort" and "genre_sort_reverse", straight through MusicPreferences.
 * getMenuItems reads them back with defaults of "genres" and false, so a fresh install shows A–Z
 * as checked.
 */
package app.dialog;

import java.util.ArrayList;
import java.util.List;

import app.base.BottomMenuDialog;

import app.common.MusicPreferences;

import media.music.musicplayer.mp3player.R;

import player.PlayerManager;

public class GenreSortDialog extends SortDialogBase {

    public static GenreSortDialog newInstance() {
        return new GenreSortDialog();
    }

    /**
     * The keys here must stay the same strings that getMenuItems and the toggle read. A mismatch
     * would save a choice that the menu never reflects.
     */
    private void applySort(String sort, boolean reverse) {
        if (sort != null) {
            MusicPreferences.getInstance().putString("genre_sort", sort);
        }
        MusicPreferences.getInstance().putBoolean("genre_sort_reverse", reverse);
        PlayerManager.getInstance().refresh();
    }

    @Override
    protected void onMenuItemClick(BottomMenuDialog.MenuItem2 item) {
        this.dismissAllowingStateLoss();
        int id = item.getTitleRes();
        if (id == R.string.sort_title) {
            applySort("genres", false);
        } else if (id == R.string.sort_title_reverse) {
            applySort("genres", true);
        } else if (id == R.string.sort_track_number) {
            applySort("music_count", false);
        } else if (id == R.string.sort_reverse_all) {
            // The default of false must match the one in getMenuItems. If it did not, the first
            // toggle could land on the same direction the menu shows.
            applySort(null, !MusicPreferences.getInstance().getBoolean("genre_sort_reverse", false));
        }
    }

    @Override
    protected List getMenuItems() {
        // When nothing is stored yet, the style defaults to "genres" and reverse to false, which
        // checks the first entry.
        String sortStyle = MusicPreferences.getInstance().getString("genre_sort", "genres");
        boolean reverse = MusicPreferences.getInstance().getBoolean("genre_sort_reverse", false);
        List menuList = new ArrayList<>();
        menuList.add(SortItem.createChecked(R.string.sort_title, "genres".equals(sortStyle) && !reverse).withIcon(R.drawable.vector_menu_sort_a_z));
        menuList.add(SortItem.createChecked(R.string.sort_title_reverse, "genres".equals(sortStyle) && reverse).withIcon(R.drawable.vector_menu_sort_z_a));
        menuList.add(SortItem.createChecked(R.string.sort_track_number, "music_count".equals(sortStyle)).withIcon(R.drawable.vector_menu_sort_track_number));
        menuList.add(SortItem.createUnchecked(R.string.sort_reverse_all).withIcon(R.drawable.vector_menu_sort_reverse));
        return menuList;
    }
}
