/*
 * Bottom-sheet menu for the artist sort order, backed by the artist style and reverse entries in
 * MusicPreferences. getMenuItems marks the stored choice, and onMenuItemClick turns a tapped title
 * resource into a style key. applySort persists the key and then has PlayerManager refresh the
 * views.
 */
package app.dialog;

import java.util.ArrayList;
import java.util.List;

import app.base.BottomMenuDialog;

import app.common.MusicPreferences;

import media.music.musicplayer.mp3player.R;

import player.PlayerManager;

public class ArtistSortDialog extends SortDialogBase {

    public static ArtistSortDialog newInstance() {
        return new ArtistSortDialog();
    }

    /**
     * Passing null for sort leaves the saved style as it is, so the toggle can change direction
     * alone.
     */
    private void applySort(String sort, boolean reverse) {
        if (sort != null) {
            MusicPreferences.getInstance().setArtistSortStyle(sort);
        }
        MusicPreferences.getInstance().setArtistSortReverse(reverse);
        PlayerManager.getInstance().refresh();
    }

    @Override
    protected void onMenuItemClick(BottomMenuDialog.MenuItem2 item) {
        this.dismissAllowingStateLoss();
        int id = item.getTitleRes();
        // "artist" serves both the A–Z and Z–A entries. The count-based keys always store reverse
        // false.
        if (id == R.string.sort_title) {
            applySort("artist", false);
        } else if (id == R.string.sort_title_reverse) {
            applySort("artist", true);
        } else if (id == R.string.sort_track_number) {
            applySort("music_count", false);
        } else if (id == R.string.sort_album_number) {
            applySort("album_count", false);
        } else if (id == R.string.sort_reverse_all) {
            // Inverts whatever is currently stored. With "album_count" and false, the result is
            // "album_count" and true.
            applySort(null, !MusicPreferences.getInstance().isArtistSortReverse());
        }
    }

    @Override
    protected List getMenuItems() {
        String sortStyle = MusicPreferences.getInstance().getArtistSortStyle();
        boolean reverse = MusicPreferences.getInstance().isArtistSortReverse();
        List menuList = new ArrayList<>();
        // The title entries need both the key and the direction to match. The count entries ignore
        // the direction.
        menuList.add(SortItem.createChecked(R.string.sort_title, "artist".equals(sortStyle) && !reverse).withIcon(R.drawable.vector_menu_sort_a_z));
        menuList.add(SortItem.createChecked(R.string.sort_title_reverse, "artist".equals(sortStyle) && reverse).withIcon(R.drawable.vector_menu_sort_z_a));
        menuList.add(SortItem.createChecked(R.string.sort_track_number, "music_count".equals(sortStyle)).withIcon(R.drawable.vector_menu_sort_track_number));
        menuList.add(SortItem.createChecked(R.string.sort_album_number, "album_count".equals(sortStyle)).withIcon(R.drawable.vector_menu_sort_album_number));
        menuList.add(SortItem.createUnchecked(R.string.sort_reverse_all).withIcon(R.drawable.vector_menu_sort_reverse));
        return menuList;
    }
}
