/*
 * Bottom-sheet menu that picks the playlist sort order. The order is kept in MusicPreferences as a
 * key ("default", "name", "amount" or "date") plus a reverse flag. getMenuItems checks the entry
 * matching the stored pair, and a tap stores the new pair and asks PlayerManager to refresh.
 */
package app.dialog;

import java.util.ArrayList;
import java.util.List;

import app.base.BottomMenuDialog;
import app.common.MusicPreferences;

import media.music.musicplayer.mp3player.R;

import player.PlayerManager;

public class PlaylistSortDialog extends SortDialogBase {

    public static PlaylistSortDialog newInstance() {
        return new PlaylistSortDialog();
    }

    /**
     * A null sort keeps the stored key and changes only the flag. Every other entry writes both
     * values, so picking a key also clears or sets reverse.
     */
    private void applySort(String sort, boolean reverse) {
        if (sort != null) {
            MusicPreferences.getInstance().putString("playlist_sort", sort);
        }
        MusicPreferences.getInstance().putBoolean("playlist_sort_reverse", reverse);
        PlayerManager.getInstance().refresh();
    }

    @Override
    protected void onMenuItemClick(BottomMenuDialog.MenuItem2 item) {
        // Closes the sheet even if the host has already saved its state.
        dismissAllowingStateLoss();
        int titleRes = item.getTitleRes();
        if (titleRes == R.string.sort_default) {
            applySort("default", false);
        } else if (titleRes == R.string.sort_title) {
            applySort("name", false);
        } else if (titleRes == R.string.sort_title_reverse) {
            applySort("name", true);
        } else if (titleRes == R.string.sort_track_number) {
            applySort("amount", false);
        } else if (titleRes == R.string.sort_add_time) {
            applySort("date", false);
        } else if (titleRes == R.string.sort_reverse_all) {
            // Flips the stored flag. With "name" and reverse false, this makes the Z-to-A entry
            // the checked one next time.
            applySort(null, !MusicPreferences.getInstance().getBoolean(
                    "playlist_sort_reverse", false));
        }
    }

    @Override
    protected List getMenuItems() {
        String sort = MusicPreferences.getInstance().getString("playlist_sort", "default");
        boolean reverse = MusicPreferences.getInstance().getBoolean("playlist_sort_reverse", false);

        List items = new ArrayList<>();
        // Only the two title entries look at the reverse flag. The default, date and track-number
        // entries stay checked either way, and the reverse-all entry is never checked.
        items.add(SortItem.createChecked(R.string.sort_default, "default".equals(sort))
                .withIcon(R.drawable.vector_menu_playlist_sort_default));
        items.add(SortItem.createChecked(R.string.sort_title, "name".equals(sort) && !reverse)
                .withIcon(R.drawable.vector_menu_sort_a_z));
        items.add(SortItem.createChecked(R.string.sort_title_reverse, "name".equals(sort) && reverse)
                .withIcon(R.drawable.vector_menu_sort_z_a));
        items.add(SortItem.createChecked(R.string.sort_add_time, "date".equals(sort))
                .withIcon(R.drawable.vector_menu_sort_add_date));
        items.add(SortItem.createChecked(R.string.sort_track_number, "amount".equals(sort))
                .withIcon(R.drawable.vector_menu_sort_track_number));
        items.add(SortItem.createUnchecked(R.string.sort_reverse_all).withIcon(R.drawable.vector_menu_sort_reverse));
        return items;
    }
}
