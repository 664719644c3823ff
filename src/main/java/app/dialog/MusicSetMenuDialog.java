/*
 * Builds the bottom menu for a music set and carries out the chosen action. The set arrives as a
 * parcelable argument read in onReadArguments; getMenuItems and onTitleInflated decide from its
 * numeric id which entries and title actions appear, and onMenuItemClick dismisses the dialog and
 * then dispatches on the item's title resource. Actions that need the set's songs load them on a
 * background thread through runWithSongs and receive them back on the main thread, while the
 * others open further dialogs or screens, add a shortcut or hide a folder.
 */
package app.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.base.BottomMenuDialog.MenuItem2;
import app.base.ThemedMusicDialog;

import app.dialog.binding.DialogBinding;

import com.prisario.music.activity.ActivityEditTags;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;

import compat.FeatureChecker;

import data.BackgroundExecutor;
import data.MusicDatabase;

import app.common.FileNameValidator;
import helper.ShortcutUtil;
import app.common.MusicSetUtil;

import player.PlayerManager;

import skin.ColorUtils;

import util.MainHandler;
import util.SongListConsumer;
import util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import media.music.musicplayer.mp3player.R;

public class MusicSetMenuDialog extends ThemedMusicDialog {
    private MusicSet set;

    /**
     * A null set attaches no arguments Bundle, so the set field is not filled from arguments in
     * that case.
     */
    public static MusicSetMenuDialog newInstance(MusicSet set) {
        MusicSetMenuDialog dialog = new MusicSetMenuDialog();
        if (set != null) {
            Bundle args = new Bundle();
            args.putParcelable("set", set);
            dialog.setArguments(args);
        }
        return dialog;
    }

    /**
     * Queries the set's songs off the main thread. An empty result shows a toast and the callback
     * is not called; otherwise the callback is posted to the main thread. The callback's boolean
     * result is not used here.
     */
    private void runWithSongs(SongListConsumer callback) {
        BackgroundExecutor.execute(() -> {
            ArrayList<Music> musics = MusicDatabase.getInstance().getMusicList(set);
            if (musics.isEmpty()) {
                ToastUtil.show(activity, R.string.list_is_empty);
            } else {
                MainHandler.getInstance().post(() -> callback.accept(musics));
            }
        });
    }

    private void shareSongs() {
        runWithSongs(musics -> {
            FileNameValidator.shareMusics(activity, musics);
            return true;
        });
    }

    /**
     * The dialog is dismissed first; every action afterwards works through the activity or the
     * host fragment manager, not through this dialog's views.
     */
    @Override
    protected void onMenuItemClick(MenuItem2 menuItem) {
        dismiss();
        switch (menuItem.getTitleRes()) {
            case R.string.operation_play:
                runWithSongs(musics -> {
                    PlayerManager.getInstance().playList(musics, 0, 5);
                    return true;
                });
                break;
            case R.string.play_next_2:
                runWithSongs(musics -> {
                    PlayerManager.getInstance().playNext(musics);
                    return true;
                });
                break;
            case R.string.operation_enqueue:
                runWithSongs(musics -> {
                    PlayerManager.getInstance().enqueue(musics);
                    return true;
                });
                break;
            // Both rename titles lead to the same rename dialog: getMenuItems offers list_rename
            // for ids above 1 and rename as a fallback for ids -5, -4 and -8.
            case R.string.list_rename:
            case R.string.rename:
                NewPlaylistDialog.newInstanceForSet(set, 1).show(getHostFragmentManager(), null);
                break;
            case R.string.add_to:
                runWithSongs(musics -> {
                    ActivityPlaylistSelect.startForResult(activity, musics, 0);
                    return true;
                });
                break;
            case R.string.dlg_manage_artwork:
                ArtworkManageDialog.newInstance(ArtworkRequest.create(set)).show(getHostFragmentManager(), null);
                break;
            case R.string.home_screen:
                ShortcutUtil.addShortcut(activity, set);
                break;
            case R.string.share:
                shareSongs();
                break;
            // Marks the folder hidden in the database, removes songs under its path from the
            // player, and then notifies the activity, all on the background thread.
            case R.string.hide_folder:
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        MusicDatabase.getInstance().setFolderHidden(set, true);
                        PlayerManager.getInstance().removeFolder(set.getPath());
                        ColorUtils.notifyDataChanged(activity);
                    }
                });
                break;
            // The two delete titles come from separate id groups in getMenuItems and open the same
            // confirmation dialog bound to the set.
            case R.string.delete:
            case R.string.list_delete:
                CommonDialog.newInstanceWithBinding(3, new DialogBinding().setMusicSet(set)).show(getHostFragmentManager(), null);
                break;
        }
    }

    @Override
    public void onReadArguments(Bundle bundle) {
        set = bundle.getParcelable("set");
    }

    /**
     * The title shows the set's folder name. Id -6 gets a share button only when shortcuts are
     * supported, because otherwise getMenuItems already adds share to the menu; folder-like sets
     * get an edit-tags button. In both cases the title text reacts like the button.
     */
    @Override
    protected void onTitleInflated(View titleView, TextView title, ImageView rightImage) {
        title.setText(MusicSetUtil.getMusicSetFolderName(set));
        if (set.getId() == -6) {
            if (FeatureChecker.isShortcutSupported(activity)) {
                rightImage.setImageResource(R.drawable.ic_menu_share_2);
                rightImage.setVisibility(View.VISIBLE);
                View.OnClickListener onClickListener = view -> {
                    dismiss();
                    shareSongs();
                };
                rightImage.setOnClickListener(onClickListener);
                title.setOnClickListener(onClickListener);
            }
        } else if (MusicSetUtil.isFolderLikeSet(set)) {
            rightImage.setImageResource(R.drawable.ic_menu_edit_tags);
            rightImage.setVisibility(View.VISIBLE);
            View.OnClickListener rightClick = view -> {
                dismiss();
                ActivityEditTags.open(activity, set);
            };
            rightImage.setOnClickListener(rightClick);
            title.setOnClickListener(rightClick);
        }
    }

    /**
     * The list order is the order the entries are added. For example, id 1 gives play, play next,
     * enqueue, add to, home screen when shortcuts are supported, and share; id 5 gives play, play
     * next, enqueue, rename, manage artwork, home screen (or a second-slot add to when shortcuts
     * are unsupported), share and delete list.
     */
    @Override
    protected List<MenuItem2> getMenuItems() {
        List<MenuItem2> items = new ArrayList<>();
        items.add(MenuItem2.create(R.string.operation_play, R.drawable.ic_menu_play));
        items.add(MenuItem2.create(R.string.play_next_2, R.drawable.ic_menu_next_play));
        items.add(MenuItem2.create(R.string.operation_enqueue, R.drawable.ic_menu_enqueue));
        // Only ids above 1 can be renamed or deleted as lists.
        if (set.getId() > 1) {
            items.add(MenuItem2.create(R.string.list_rename, R.drawable.ic_menu_rename));
        }
        // Add to is offered here for these negative ids and for id 1; ids above 1 get it only
        // through the shortcut fallback below.
        if (set.getId() == -5 ||
                set.getId() == -6 ||
                set.getId() == -4 ||
                set.getId() == -8 ||
                set.getId() == -3 ||
                set.getId() == -2 ||
                set.getId() == -11 ||
                set.getId() == 1) {
            items.add(MenuItem2.create(R.string.add_to, R.drawable.ic_menu_add));
        }
        if (set.getId() == -5 ||
                set.getId() == -6 ||
                set.getId() == -4 ||
                set.getId() == -8 ||
                set.getId() > 1) {
            items.add(MenuItem2.create(R.string.dlg_manage_artwork, R.drawable.ic_menu_artwork));
        }
        if (set.getId() == -5 ||
                set.getId() == -3 ||
                set.getId() == -2 ||
                set.getId() == -11 ||
                set.getId() == -6 ||
                set.getId() == -4 ||
                set.getId() == -8 ||
                set.getId() >= 1) {
            // When home screen shortcuts are unsupported, this slot takes another action: share
            // for -6, which the later share block leaves out, rename for -5, -4 and -8, and add to
            // for ids above 1. Other ids then get nothing here.
            if (FeatureChecker.isShortcutSupported(activity)) {
                items.add(MenuItem2.create(R.string.home_screen, R.drawable.ic_menu_home));
            } else if (set.getId() == -6) {
                items.add(MenuItem2.create(R.string.share, R.drawable.ic_menu_share));
            } else if (set.getId() == -5 || set.getId() == -4 || set.getId() == -8) {
                items.add(MenuItem2.create(R.string.rename, R.drawable.ic_menu_rename));
            } else if (set.getId() > 1) {
                items.add(MenuItem2.create(R.string.add_to, R.drawable.ic_menu_add));
            }
        }
        if (set.getId() == -6) {
            items.add(MenuItem2.create(R.string.hide_folder, R.drawable.ic_menu_hide_folder));
        }
        // Every positive id gets share here; id -6 is excluded and can receive share only from the
        // shortcut fallback or the title button.
        if (set.getId() == -5 ||
                set.getId() == -4 ||
                set.getId() == -8 ||
                set.getId() == -3 ||
                set.getId() == -2 ||
                set.getId() == -11 ||
                set.getId() > 0) {
            items.add(MenuItem2.create(R.string.share, R.drawable.ic_menu_share));
        }
        if (set.getId() > 1) {
            items.add(MenuItem2.create(R.string.list_delete, R.drawable.ic_menu_delete));
        }
        // These ids get the delete entry, while ids above 1 got delete list above; both run the
        // same handler.
        if (set.getId() == -5 ||
                set.getId() == -6 ||
                set.getId() == -4 ||
                set.getId() == -8) {
            items.add(MenuItem2.create(R.string.delete, R.drawable.ic_menu_delete));
        }
        return items;
    }
}
