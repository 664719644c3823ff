/*
 * Bottom-sheet menu for the folder or playlist sort order. The convert flag selects which of two
 * stored setting sets MusicPreferences reads and writes. newInstance puts the flag in the
 * arguments, and onReadArguments restores it into the field. Every getMenuItems and applySort call
 * then passes it along, so both must run after the flag is read. A choice saves style and
 * direction and then refreshes PlayerManager.
 */
package app.dialog;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import app.base.BottomMenuDialog;

import app.common.MusicPreferences;

import media.music.musicplayer.mp3player.R;

import player.PlayerManager;

public class PlaylistSortDialog2 extends SortDialogBase {
    /**
     * Passed to every folder-sort preference call. False and true address separate stored
     * settings.
     */
    private boolean convert;

    public static PlaylistSortDialog2 newInstance() {
        // Defaults to the false set of folder sort settings.
        return  newInstance(false);
    }

    public static PlaylistSortDialog2 newInstance(boolean convert) {
        PlaylistSortDialog2 dialog = new PlaylistSortDialog2();
        Bundle args = new Bundle();
        args.putBoolean("convert", convert);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * A null sort means only the direction changes. The style stored under the same convert flag
     * is kept.
     */
    private void applySort(String sort, boolean reverse) {
        if (sort != null) {
            MusicPreferences.getInstance().setFolderSortStyle(sort, convert);
        }
        MusicPreferences.getInstance().setFolderSortReverse(reverse, convert);
        PlayerManager.getInstance().refresh();
    }

    @Override
    protected void onMenuItemClick(BottomMenuDialog.MenuItem2 item) {
        this.dismissAllowingStateLoss();
        int id = item.getTitleRes();
        if (id == R.string.sort_title) {
            applySort("name", false);
        } else if (id == R.string.sort_title_reverse) {
            applySort("name", true);
        } else if (id == R.string.sort_track_number) {
            // "amount" and "date" always save reverse false, so picking them clears an earlier
            // reverse.
            applySort("amount", false);
        }else if (id == R.string.sort_add_time) {
            applySort("date", false);
        } else if (id == R.string.sort_reverse_all) {
            // Toggles the direction stored for this convert flag. Name with false becomes name
            // with true, which moves the check from A–Z to Z–A.
            applySort(null, !MusicPreferences.getInstance().isFolderSortReverse(convert));
        }
    }

    @Override
    public void onReadArguments(Bundle savedInstanceState) {
        // Reads the flag under the same "convert" key newInstance wrote. A missing key yields
        // false.
        convert = savedInstanceState.getBoolean("convert");
    }

    @Override
    protected List getMenuItems() {
        String sortStyle = MusicPreferences.getInstance().getFolderSortStyle(convert);
        boolean reverse = MusicPreferences.getInstance().isFolderSortReverse(convert);
        List menuList = new ArrayList<>();
        // Only the name entries depend on direction. "amount" and "date" are checked on the key
        // alone.
        menuList.add(SortItem.createChecked(R.string.sort_title, "name".equals(sortStyle) && !reverse).withIcon(R.drawable.vector_menu_sort_a_z));
        menuList.add(SortItem.createChecked(R.string.sort_title_reverse, "name".equals(sortStyle) && reverse).withIcon(R.drawable.vector_menu_sort_z_a));
        menuList.add(SortItem.createChecked(R.string.sort_track_number, "amount".equals(sortStyle)).withIcon(R.drawable.vector_menu_sort_track_number));
        menuList.add(SortItem.createChecked(R.string.sort_add_time, "date".equals(sortStyle)).withIcon(R.drawable.vector_menu_sort_add_date));
        menuList.add(SortItem.createUnchecked(R.string.sort_reverse_all).withIcon(R.drawable.vector_menu_sort_reverse));
        return menuList;
    }
}
