/*
 * Builds a bottom menu for one song opened from a set. getMenuItems decides which actions appear,
 * and onMenuItemClick dismisses the menu and dispatches the chosen action. onTitleInflated
 * replaces the title row with the song title, a favorite toggle and a details button. The song and
 * set come from the arguments through onReadArguments, and onMusicChanged keeps the favorite icon
 * in step with changes made elsewhere.
 */
package app.dialog;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import app.base.BottomMenuDialog.MenuItem2;
import app.base.ThemedMusicDialog;

import app.common.ClickFeedback;
import app.common.FileNameValidator;

import app.dialog.binding.DialogBinding;

import com.prisario.music.activity.ActivityAudioEditor;
import com.prisario.music.activity.ActivityEditTags;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;

import skin.Theme;

import util.ClickUtil;
import util.ColorUtil;

import java.util.ArrayList;
import java.util.List;

import media.music.musicplayer.mp3player.R;

import player.PlayerManager;

public class MusicDetailDialog2 extends ThemedMusicDialog {
    private Music music;
    /**
     * The set the song was opened from; its id decides between remove and delete in the menu.
     */
    private MusicSet set;

    private ImageView favoriteIcon;

    public static MusicDetailDialog2 newInstance(Music music, MusicSet set) {
        MusicDetailDialog2 dialog = new MusicDetailDialog2();
        Bundle args = new Bundle();
        args.putParcelable("music", music);
        args.putParcelable("set", set);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onMusicChanged(Music music) {
        super.onMusicChanged(music);
        // Only the favorite flag is copied from the changed song. favoriteIcon stays null until
        // the title has been inflated.
        if (this.music.equals(music)) {
            this.music.setFavorite(music.isFavorite());
            if (favoriteIcon != null) {
                favoriteIcon.setSelected(this.music.isFavorite());
            }
        }
    }

    @Override
    protected void onMenuItemClick(MenuItem2 item) {
        // Dismiss is requested before any action, so follow-up dialogs are shown on the host
        // fragment manager rather than this one.
        dismiss();
        // Dispatch keys on the item's title string resource, so each title used in getMenuItems
        // needs a case here. Delete, ringtone and remove open a CommonDialog in modes 1, 6 and 2;
        // only remove also binds the set.
        switch (item.getTitleRes()) {
            case R.string.add_to -> ActivityPlaylistSelect.startForMusic(activity, music);
            case R.string.audio_editor_title -> ActivityAudioEditor.startEditor(activity, music);
            case R.string.delete -> CommonDialog.newInstanceWithBinding(1, new DialogBinding().setMusic(music))
                    .show(getHostFragmentManager(), null);
            case R.string.dlg_manage_artwork -> ArtworkManageDialog.newInstance(ArtworkRequest.create(music)).show(getHostFragmentManager(), null);
            case R.string.dlg_ringtone_2 -> CommonDialog.newInstanceWithBinding(6, new DialogBinding().setMusic(music))
                    .show(getHostFragmentManager(), null);
            case R.string.operation_enqueue -> PlayerManager.getInstance().enqueue(music);
            case R.string.play_next_2 -> PlayerManager.getInstance().playNext(music);
            case R.string.remove -> CommonDialog.newInstanceWithBinding(2, new DialogBinding().setMusic(music).setMusicSet(set))
                    .show(getHostFragmentManager(), null);
            case R.string.share -> FileNameValidator.shareMusic(activity, music);
        }
    }

    @Override
    public void onReadArguments(Bundle arguments) {
        this.music = arguments.getParcelable("music");
        this.set = arguments.getParcelable("set");
    }

    @Override
    protected void onTitleInflated(View titleLayout, TextView titleView, ImageView titleIcon) {
        ViewGroup titleContainer = (ViewGroup) titleLayout;
        // The base title views are cleared and a custom layout is inflated into the same
        // container, so titleView and both icons are looked up again from it.
        titleContainer.removeAllViews();
        LayoutInflater.from(titleContainer.getContext()).inflate(R.layout.dialog_music_detail_title, titleContainer, true);
        this.titleView = titleContainer.findViewById(R.id.bottom_menu_title);
        this.titleView.setOnClickListener(view -> {
            // Opens the tag editor and closes the menu only when ClickUtil.canClick allows the
            // tap.
            if (ClickUtil.canClick()) {
                ActivityEditTags.open(activity, music);
                dismiss();
            }
        });
        this.titleView.setText(music.getTitle());
        favoriteIcon = titleContainer.findViewById(R.id.bottom_menu_title_icon);
        // Built from the favorite and favorite_selected drawables, with the selected state taken
        // from music.isFavorite().
        favoriteIcon.setImageDrawable(ColorUtil.createSelectedDrawable(titleContainer.getContext(), new int[]{R.drawable.ic_menu_favorite, R.drawable.ic_menu_favorite_selected}));
        favoriteIcon.setSelected(music.isFavorite());
        favoriteIcon.setOnClickListener(view -> {
            if (ClickUtil.canClick()) {
                // Click feedback plays only when toggleFavorite returns true. Either way, the icon
                // state is read back from music.isFavorite().
                if (PlayerManager.getInstance().toggleFavorite(music)) ClickFeedback.getInstance().animate(view);
                favoriteIcon.setSelected(music.isFavorite());
            }
        });
        // The titleIcon parameter is reassigned to the second icon of the new layout. Tapping it
        // closes this menu and opens MusicDetailDialog for the same song.
        titleIcon = titleContainer.findViewById(R.id.bottom_menu_title_icon_2);
        titleIcon.setImageResource(R.drawable.ic_menu_song_detail);
        titleIcon.setOnClickListener(view -> {
            dismiss();
            MusicDetailDialog.newInstance(music).show(getHostFragmentManager(), null);
        });
    }

    @Override
    public boolean applyThemeToView(Theme theme, Object viewType, View view) {
        if ("dialogFavorite".equals(viewType)) {
            // The favorite tint list pairs the theme icon colour with a fixed opaque colour. Both
            // handled types return true, and any other type goes to the base class.
            ImageViewCompat.setImageTintList((ImageView) view, ColorUtil.createColorStateList(theme.getIconColor(), 0xFFFF5A5A));
        } else if ("dialogTitleIcon".equals(viewType)) {
            ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getIconColor()));
        } else {
            return super.applyThemeToView(theme, viewType, view);
        }
        return true;
    }

    @Override
    protected List getMenuItems() {
        // simpleItem is true for a song with no positive id or a type other than 1; such songs get
        // no "add to" and no "manage artwork". Ringtone needs only a positive id.
        boolean simpleItem = (music.getId() <= 0 || music.getType() != 1);
        List<MenuItem2> items = new ArrayList<>();
        items.add(MenuItem2.create(R.string.play_next_2, R.drawable.ic_menu_next_play));
        if (!simpleItem) {
            items.add(MenuItem2.create(R.string.add_to, R.drawable.ic_menu_add));
        }
        items.add(MenuItem2.create(R.string.operation_enqueue, R.drawable.ic_menu_enqueue));
        if (music.getId() > 0) {
            items.add(MenuItem2.create(R.string.dlg_ringtone_2, R.drawable.ic_menu_ringtone));
        }
        items.add(MenuItem2.create(R.string.audio_editor_title, R.drawable.ic_audio_editor));
        if (!simpleItem) {
            items.add(MenuItem2.create(R.string.dlg_manage_artwork, R.drawable.ic_menu_artwork));
        }
        items.add(MenuItem2.create(R.string.share, R.drawable.ic_menu_share));
        // Set ids -11 and -2 and any positive id get "remove"; every other set gets "delete". For
        // example, a song with id 12 and type 1 opened from set -3 gets eight items ending in
        // delete. A song with id 0 opened from set 5 gets play next, enqueue, audio editor, share
        // and remove.
        if (set.getId() == -11 || set.getId() == -2 || set.getId() > 0) {
            items.add(MenuItem2.create(R.string.remove, R.drawable.ic_menu_remove));
        } else {
            items.add(MenuItem2.create(R.string.delete, R.drawable.ic_menu_delete));
        }
        return items;
    }
}
