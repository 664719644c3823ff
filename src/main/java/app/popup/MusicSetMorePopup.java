/*
 * Builds the overflow menu for a single music set and carries out the chosen action. getItems
 * picks the entries from the set's id, whether pinned shortcuts are supported and whether the set
 * has a summary path. onItemClick dismisses the popup, then either opens a dialog or screen
 * directly or loads the set's songs first. Loading uses MusicDatabase on BackgroundExecutor, and
 * the result is posted to the main thread via MainHandler before it is handed to PlayerManager or
 * a screen. Every click works on the musicSet passed to the constructor.
 */
package app.popup;

import android.text.TextUtils;

import app.dialog.binding.DialogBinding;

import com.prisario.music.activity.ActivityEdit;
import com.prisario.music.activity.ActivityMusicSelect;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;

import data.BackgroundExecutor;
import data.MusicDatabase;

import app.dialog.ArtworkManageDialog;
import app.dialog.CommonDialog;
import app.dialog.NewPlaylistDialog;
import app.dialog.SortMenuDialog;

import app.common.FileNameValidator;
import helper.ShortcutUtil;

import java.util.ArrayList;
import java.util.List;

import media.music.musicplayer.mp3player.R;

import player.PlayerManager;

import popupwindow.ListPopup;
import popupwindow.PopupItem;

import util.ClickUtil;
import util.MainHandler;
import util.ToastUtil;

import androidx.core.content.pm.ShortcutManagerCompat;

public class MusicSetMorePopup extends ListPopup {

    /**
     * getItems reads the id without a null check, so the constructor must receive a non-null set.
     */
    private MusicSet musicSet;

    public MusicSetMorePopup(BaseActivity activity, MusicSet musicSet) {
        super(activity, false);
        this.musicSet = musicSet;
        init();
    }

    @Override
    protected List getItems() {
        List items = new ArrayList();
        // A set with id -1 gets none of the play next, queue, add-to-list or home-screen entries.
        boolean isNormalSet = musicSet.getId() != -1;
        if (isNormalSet) {
            items.add(PopupItem.create(R.string.play_next));
        }
        // Ids -5, -4 and -8 get the plain rename entry, ids above 1 get the list rename entry, and
        // other ids get neither. Both entries open the same dialog.
        if (musicSet.getId() == -5 || musicSet.getId() == -4 || musicSet.getId() == -8) {
            items.add(PopupItem.create(R.string.rename));
        } else if (musicSet.getId() > 1) {
            items.add(PopupItem.create(R.string.list_rename));
        }
        // Artwork management is offered for ids -5, -4, -8, -6 and any id above 1; for example, id
        // 1 gets none.
        if (musicSet.getId() == -5 || musicSet.getId() == -4 || musicSet.getId() == -8
                || musicSet.getId() == -6 || musicSet.getId() > 1) {
            items.add(PopupItem.create(R.string.dlg_manage_artwork));
        }
        if (isNormalSet) {
            items.add(PopupItem.create(R.string.add_to_queue));
        }
        if (isNormalSet) {
            items.add(PopupItem.create(R.string.add_to_list));
        }
        // A shortcut needs both a normal set and a launcher that can pin shortcuts.
        if (isNormalSet && ShortcutManagerCompat.isRequestPinShortcutSupported(activity)) {
            items.add(PopupItem.create(R.string.add_to_home_screen));
        }
        if (musicSet.getId() > 1) {
            items.add(PopupItem.create(R.string.list_delete));
        }
        // The clear entry shows the summary text from FileNameValidator as its subtitle and
        // appears only when that text is non-empty.
        String path = FileNameValidator.getSummary(activity, musicSet);
        if (!TextUtils.isEmpty(path)) {
            items.add(PopupItem.create(R.string.clear).setSummary(path));
        }
        return items;
    }

    @Override
    protected void onItemClick(PopupItem item) {
        dismiss();
        switch (item.getTitleId()) {
            case R.string.play_next:
                // The database read runs off the main thread, and only the playback call is posted
                // back, so PlayerManager is called on the main thread.
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList musics = MusicDatabase.getInstance().getMusicList(musicSet);
                        MainHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                PlayerManager.getInstance().playNext(musics);
                            }
                        });
                    }
                });
                break;
            case R.string.add_to_queue:
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList musics = MusicDatabase.getInstance().getMusicList(musicSet);
                        MainHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                // An empty set shows a toast. Otherwise the toast reports the
                                // count before the songs are queued; for example, 12 songs give
                                // the enqueue_msg_count text for 12.
                                if (musics.size() == 0) {
                                    ToastUtil.show(activity, R.string.list_is_empty);
                                } else {
                                    ToastUtil.show(activity, ((BaseActivity) activity).getString(R.string.enqueue_msg_count, musics.size()));
                                    PlayerManager.getInstance().enqueue(musics);
                                }
                            }
                        });
                    }
                });
                break;
            case R.string.add_to_list:
                // The popup is already dismissed, so a click rejected by ClickUtil closes the menu
                // without opening the playlist picker.
                if (!ClickUtil.canClick()) {
                    return;
                }
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList musics = MusicDatabase.getInstance().getMusicList(musicSet);
                        MainHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                if (musics.size() == 0) {
                                    ToastUtil.show(activity, R.string.list_is_empty);
                                } else {
                                    ActivityPlaylistSelect.startForResult(activity, musics, 0);
                                }
                            }
                        });
                    }
                });
                break;
            case R.string.add_songs:
                ActivityMusicSelect.start(activity, musicSet);
                break;
            case R.string.select:
                // A null or zero-count set is turned away with a toast before the edit screen
                // opens.
                if (musicSet == null || musicSet.getMusicCount() == 0) {
                    ToastUtil.show(activity, R.string.list_is_empty);
                } else {
                    ActivityEdit.start(activity, musicSet, null, 0);
                }
                break;
            case R.string.shuffle_all:
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList musics = MusicDatabase.getInstance().getMusicList(musicSet);
                        MainHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                PlayerManager.getInstance().playShuffle(musicSet, musics);
                            }
                        });
                    }
                });
                break;
            case R.string.sort_by:
                SortMenuDialog.newInstance(musicSet).show(((BaseActivity) activity).getSupportFragmentManager(), null);
                break;
            case R.string.clear:
                // Clear checks the stored music count rather than loading songs; a zero count
                // shows a toast instead of the dialog.
                if (musicSet.getMusicCount() == 0) {
                    ToastUtil.show(activity, R.string.list_is_empty);
                } else {
                    // Clear and delete both open CommonDialog bound to this set; they differ only
                    // in the first argument, 4 here and 3 for delete.
                    CommonDialog.newInstanceWithBinding(4, new DialogBinding()
                            .setMusicSet(musicSet)).show(((BaseActivity) activity).getSupportFragmentManager(), null);
                }
                break;
            case R.string.list_rename:
            case R.string.rename:
                NewPlaylistDialog.newInstanceForSet(musicSet, 1).show(((BaseActivity) activity).getSupportFragmentManager(), null);
                break;
            case R.string.list_delete:
                CommonDialog.newInstanceWithBinding(3, new DialogBinding()
                        .setMusicSet(musicSet)).show(((BaseActivity) activity).getSupportFragmentManager(), null);
                break;
            case R.string.dlg_manage_artwork:
                ArtworkManageDialog.newInstance(ArtworkRequest.create(musicSet)).show(((BaseActivity) activity).getSupportFragmentManager(), null);
                break;
            case R.string.add_to_home_screen:
                // This entry exists only when getItems found a set with an id other than -1 and
                // pinned shortcuts supported.
                ShortcutUtil.addShortcut(activity, musicSet);
                break;
        }
    }
}
