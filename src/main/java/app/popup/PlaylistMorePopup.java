/*
 * Builds the overflow menu for the playlist list, with select, sort, backup, recovery and
 * delete-empty actions, and runs the chosen one. Select hands the playlists passed to the
 * constructor to the playlist edit screen. Sort and recovery open dialogs, and backup calls
 * PlaylistBackup directly. Delete-empty runs entirely on BackgroundExecutor, scanning the stored
 * playlists and removing the empty ones.
 */
package app.popup;

import backup.PlaylistBackup;

import com.prisario.music.activity.ActivityPlaylistEdit;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;

import data.BackgroundExecutor;
import data.MusicDatabase;

import app.dialog.NewPlaylistDialog;
import app.dialog.PlaylistSortDialog;
import app.dialog.RecoveryListDialog;

import java.util.ArrayList;
import java.util.List;

import media.music.musicplayer.mp3player.R;

import player.PlayerManager;

import popupwindow.ListPopup;
import popupwindow.PopupItem;

import util.ToastUtil;

public class PlaylistMorePopup extends ListPopup {

    private List playlists;

    public PlaylistMorePopup(BaseActivity activity, List playlists) {
        super(activity, true);
        this.playlists = playlists;
    }

    @Override
    protected List getItems() {
        List items = new ArrayList();
        items.add(PopupItem.create(R.string.select));
        items.add(PopupItem.createWithSubMenu(R.string.sort_by));
        items.add(PopupItem.create(R.string.list_backup));
        items.add(PopupItem.create(R.string.list_recovery));
        items.add(PopupItem.create(R.string.list_delete_empty));
        return items;
    }

    @Override
    protected void onItemClick(PopupItem item) {
        // Dismissal comes first, so the menu is gone before any dialog or screen appears.
        dismiss();
        switch (item.getTitleId()) {
            case R.string.select:
                ActivityPlaylistEdit.start(activity, playlists);
                break;
            case R.string.new_list:
                NewPlaylistDialog.newInstance(0).show(((BaseActivity) activity).getSupportFragmentManager(), null);
                break;
            case R.string.sort_by:
                PlaylistSortDialog.newInstance().show(((BaseActivity) activity).getSupportFragmentManager(), null);
                break;
            case R.string.list_backup:
                PlaylistBackup.getInstance().backup();
                break;
            case R.string.list_recovery:
                RecoveryListDialog.newInstance().show(((BaseActivity) activity).getSupportFragmentManager(), null);
                break;
            case R.string.list_delete_empty:
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        MusicDatabase database = MusicDatabase.getInstance();
                        // hasDelete records whether at least one playlist was removed, so the
                        // toast can report either success or that nothing was empty.
                        boolean hasDelete = false;
                        // The playlists are read from the database here rather than taken from the
                        // playlists field, so the scan works on the stored sets.
                        ArrayList<MusicSet> sets = database.getPlaylists(false);
                        for (MusicSet set : sets) {
                            // Only ids above 1 are eligible, so sets with id 1 or below stay even
                            // when empty. For example, empty sets 1 and 7 keep 1 and delete 7.
                            if (set.getId() > 1 && set.getMusicCount() == 0) {
                                MusicDatabase.getInstance().deleteSet(set);
                                hasDelete = true;
                            }
                        }
                        if (hasDelete) {
                            ToastUtil.show(activity, R.string.delete_success);
                            // PlayerManager.refresh runs only after a deletion, so a scan that
                            // removes nothing triggers no refresh.
                            PlayerManager.getInstance().refresh();
                        } else {
                            ToastUtil.show(activity, R.string.list_delete_empty_failed);
                        }
                    }
                });
                break;
        }
    }
}
