/*
 * Bottom-sheet menu for picking the album sort order. getMenuItems builds the choices from the
 * saved album style and reverse flag and checks the active one. onMenuItemClick closes the sheet
 * and maps the tapped title resource to a style key. applySort saves the key through
 * MusicPreferences and asks PlayerManager to refresh. The keys written in onMenuItemClick must
 * match those compared in getMenuItems, or no entry shows as checked.
 */
package app.dialog;

import java.util.ArrayList;
import java.util.List;

import app.base.BottomMenuDialog;

import app.common.MusicPreferences;

import media.music.musicplayer.mp3player.R;

import player.PlayerManager;

public class AlbumSortDialog extends SortDialogBase {

    public static AlbumSortDialog newInstance() {
        return new AlbumSortDialog();
    }

    /**
     * A null sort keeps the stored style and changes only the reverse flag. Every path, the toggle
     * included, ends with a refresh.
     */
    private void applySort(String sort, boolean reverse) {
        if (sort != null) {
            MusicPreferences.getInstance().setAlbumSortStyle(sort);
        }
        MusicPreferences.getInstance().setAlbumSortReverse(reverse);
        PlayerManager.getInstance().refresh();
    }

    @Override
    protected void onMenuItemClick(BottomMenuDialog.MenuItem2 item) {
        this.dismissAllowingStateLoss();
        int id = item.getTitleRes();
        // Both title entries write the "album" key and differ only in the reverse flag. Every
        // other style choice resets reverse to false.
        if (id == R.string.sort_title) {
            applySort("album", false);
        } else if (id == R.string.sort_title_reverse) {
            applySort("album", true);
        } else if (id == R.string.sort_year) {
            applySort("year", false);
        } else if (id == R.string.sort_artist) {
            applySort("artist", false);
        } else if (id == R.string.sort_track_number) {
            applySort("music_count", false);
        } else if (id == R.string.sort_add_time) {
            applySort("max(date)", false);
        } else if (id == R.string.sort_reverse_all) {
            // Flips the stored flag and leaves the style alone. For example, style "year" with
            // reverse false becomes "year" with reverse true.
            applySort(null, !MusicPreferences.getInstance().isAlbumSortReverse());
        }
    }

    @Override
    protected List getMenuItems() {
        String sortStyle = MusicPreferences.getInstance().getAlbumSortStyle();
        boolean reverse = MusicPreferences.getInstance().isAlbumSortReverse();
        List menuList = new ArrayList<>();
        // Only the two title entries consult the reverse flag. The other style entries are checked
        // whenever their key matches, reversed or not. The toggle entry is never checked.
        menuList.add(SortItem.createChecked(R.string.sort_title, "album".equals(sortStyle) && !reverse).withIcon(R.drawable.vector_menu_sort_a_z));
        menuList.add(SortItem.createChecked(R.string.sort_title_reverse, "album".equals(sortStyle) && reverse).withIcon(R.drawable.vector_menu_sort_z_a));
        menuList.add(SortItem.createChecked(R.string.sort_year, "year".equals(sortStyle)).withIcon(R.drawable.vector_menu_sort_year));
        menuList.add(SortItem.createChecked(R.string.sort_artist, "artist".equals(sortStyle)).withIcon(R.drawable.vector_menu_sort_artist));
        menuList.add(SortItem.createChecked(R.string.sort_track_number, "music_count".equals(sortStyle)).withIcon(R.drawable.vector_menu_sort_track_number));
        menuList.add(SortItem.createChecked(R.string.sort_add_time, "max(date)".equals(sortStyle)).withIcon(R.drawable.vector_menu_sort_add_date));
        menuList.add(SortItem.createUnchecked(R.string.sort_reverse_all).withIcon(R.drawable.vector_menu_sort_reverse));
        return menuList;
    }
}
