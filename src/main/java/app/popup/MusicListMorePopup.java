/*
 * Builds the overflow menu for a library list, choosing its items from the list type. Each click
 * is routed to an edit screen, shuffled playback, a nested ViewAsPopup or a sort dialog. The list
 * type given to the constructor decides both which items appear and which sort dialog opens. The
 * musics list is used only when starting the edit screen.
 */
package app.popup;

import com.prisario.music.activity.ActivityMusicSetEdit;
import com.prisario.music.activity.base.BaseActivity;

import app.dialog.AlbumSortDialog;
import app.dialog.ArtistSortDialog;
import app.dialog.GenreSortDialog;
import app.dialog.PlaylistSortDialog2;

import app.common.MusicSetUtil;

import java.util.ArrayList;
import java.util.List;

import media.music.musicplayer.mp3player.R;

import player.PlayerManager;

import popupwindow.ListPopup;
import popupwindow.PopupItem;

public class MusicListMorePopup extends ListPopup {

    private List musics;
    private int listType;

    public MusicListMorePopup(BaseActivity activity, int listType, List musics) {
        super(activity, false);
        this.listType = listType;
        this.musics = musics;
        init();
    }

    @Override
    protected List getItems() {
        List items = new ArrayList();
        items.add(PopupItem.create(R.string.select));
        items.add(PopupItem.create(R.string.shuffle_all));
        // Types -5, -4 and -8 get both the view-as and sort entries, -6 gets sort only, and every
        // other type keeps just select and shuffle.
        if (listType == -5 || listType == -4 || listType == -8) {
            items.add(PopupItem.createWithSubMenu(R.string.view_as));
            items.add(PopupItem.createWithSubMenu(R.string.sort_by));
        } else if (listType == -6) {
            items.add(PopupItem.createWithSubMenu(R.string.sort_by));
        }
        return items;
    }

    @Override
    protected void onItemClick(PopupItem item) {
        dismiss();
        switch (item.getTitleId()) {
            case R.string.select:
                ActivityMusicSetEdit.start(activity, listType, musics, null, 0);
                break;
            case R.string.shuffle_all:
                // Shuffles the set returned by MusicSetUtil.songsSet, not the musics field.
                PlayerManager.getInstance().playShuffle(MusicSetUtil.songsSet(activity),null);
                break;
            case R.string.view_as:
                // The nested popup reuses this popup's anchor and receives the list type as its
                // viewMode key.
                new ViewAsPopup((BaseActivity) activity, listType).show(anchorView);
                break;
            case R.string.sort_by:
                // Each sortable type opens its own dialog; a type not matched here closes the menu
                // and does nothing more.
                if (listType == -5) {
                    AlbumSortDialog.newInstance().show(((BaseActivity) activity).getSupportFragmentManager(), null);
                } else if (listType == -4) {
                    ArtistSortDialog.newInstance().show(((BaseActivity) activity).getSupportFragmentManager(), null);
                } else if (listType == -6) {
                    PlaylistSortDialog2.newInstance().show(((BaseActivity) activity).getSupportFragmentManager(), null);
                } else if (listType == -8) {
                    GenreSortDialog.newInstance().show(((BaseActivity) activity).getSupportFragmentManager(), null);
                }
                break;
        }
    }
}
