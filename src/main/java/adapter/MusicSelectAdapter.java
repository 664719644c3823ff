/*
 * Lists songs for multi-selection while keeping two separate sets. selectedMusics holds songs
 * passed to setSelectedMusics, which rows show as locked: disabled, checked and dimmed. The base's
 * selected set holds the user's current picks. selectAll and isAllSelected treat a song as covered
 * if it is either locked or picked. The sort key passed to setMusicsWithSort decides which extra
 * detail the size view shows. Title and artist are both matched against and highlighted with the
 * filter keyword.
 */
package adapter;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.widget.ImageViewCompat;
import androidx.core.widget.TextViewCompat;

import com.prisario.music.entity.Music;

import util.ColorUtil;
import util.DensityUtil;

import common.TextStyleUtils;
import image.ImageLoader;
import player.MusicUtil;
import skin.Theme;
import theme.ThemeManager;
import ui.ColorUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import media.music.musicplayer.mp3player.R;

public class MusicSelectAdapter extends SelectableAdapter {
    /**
     * HashSet lookups depend on Music's equals and hashCode for isMusicSelected to recognise a
     * song.
     */
    private final Set selectedMusics = new HashSet();
    /**
     * Null until setMusicsWithSort runs; a null or unknown key hides the size view.
     */
    private String sortKey;

    public static class MusicSelectViewHolder extends BaseListAdapter.BaseViewHolder {
        private final ImageView coverImage;
        private final ImageView menuIcon;
        private final TextView titleView;
        private final TextView artistView;
        private final TextView durationView;
        private final TextView sizeView;

        public MusicSelectViewHolder(BaseListAdapter adapter, View itemView) {
            super(adapter, itemView);
            this.coverImage = (ImageView) itemView.findViewById(R.id.music_item_image);
            this.menuIcon = (ImageView) itemView.findViewById(R.id.music_item_menu);
            this.menuIcon.setClickable(false);
            this.titleView = (TextView) itemView.findViewById(R.id.music_item_title);
            this.artistView = (TextView) itemView.findViewById(R.id.music_item_artist);
            this.durationView = (TextView) itemView.findViewById(R.id.music_item_duration);
            this.sizeView = (TextView) itemView.findViewById(R.id.music_item_size);
            TextStyleUtils.applyTextStyle(titleView, artistView);
            // Tints the select box for the "selectBox" attribute with a three-color state list
            // built from the icon color and the theme color. Returning true marks that attribute
            // as handled here, and false leaves other attributes to the theme manager.
            ThemeManager.getInstance().registerView(itemView, (theme, attrName, v) -> {
                if ("selectBox".equals(attrName)) {
                    if (v instanceof ImageView) {
                        int color = ColorUtils.getIconColor(theme.isLightText());
                        ImageViewCompat.setImageTintList((ImageView) v, ColorUtil.createColorStateList(color, theme.getColor(), color));
                    }
                    return true;
                }
                return false;
            });
        }

        @Override
        public void updateViews() {
            MusicSelectAdapter adapter = (MusicSelectAdapter) getAdapter();
            Music music = (Music) this.item;
            // Locked songs disable the row and show a checked icon at 20% alpha. Both branches set
            // enabled and alpha, so a recycled holder never keeps the previous row's look.
            if (adapter.isMusicSelected(music)) {
                this.itemView.setEnabled(false);
                this.menuIcon.setSelected(true);
                this.menuIcon.setAlpha(0.2f);
                return;
            }
            this.itemView.setEnabled(true);
            this.menuIcon.setAlpha(1.0f);
            this.menuIcon.setSelected(adapter.isSelected((Music) this.item));
        }

        @Override
        public void onBindData(Object obj) {
            bindMusic((Music) obj);
        }

        public void bindMusic(Music music) {
            Theme theme = ThemeManager.getInstance().getTheme();
            ImageLoader.loadMusicCover(this.coverImage, music, 1);
            MusicSelectAdapter adapter = (MusicSelectAdapter) getAdapter();
            // Matches of the adapter's current keyword are highlighted in the theme color.
            this.titleView.setText(MusicUtil.highlightKeyword(music.getTitle(), adapter.getKeyword(), theme.getColor()));
            this.artistView.setText(MusicUtil.highlightKeyword(music.getArtist(), adapter.getKeyword(), theme.getColor()));
            TextView textView = this.sizeView;
            // The size view can be absent from the inflated layout, so every detail branch is
            // skipped when it is null.
            if (textView != null) {
                // The sort key picks which detail is shown. For example, "count" shows the play
                // count with a play icon tinted to the current text color, while any unrecognised
                // key hides the view.
                if ("size".equals(adapter.sortKey)) {
                    textView.setText(MusicUtil.formatSize(textView.getContext(), music.getSize()));
                    this.sizeView.setVisibility(View.VISIBLE);
                    // Clears compound drawables so a holder recycled from a "count" row does not
                    // keep the play icon.
                    this.sizeView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                } else if ("date".equals(adapter.sortKey)) {
                    textView.setText(MusicUtil.formatDate(music.getDateAdded()));
                    this.sizeView.setVisibility(View.VISIBLE);
                    this.sizeView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                } else if ("duration".equals(adapter.sortKey)) {
                    textView.setText(MusicUtil.formatDuration(music.getDuration()));
                    this.sizeView.setVisibility(View.VISIBLE);
                    this.sizeView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                } else if ("date_modified".equals(adapter.sortKey)) {
                    textView.setText(MusicUtil.formatDate(music.getDateModified()));
                    this.sizeView.setVisibility(View.VISIBLE);
                    this.sizeView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                } else if ("count".equals(adapter.sortKey)) {
                    textView.setText(String.valueOf(music.getPlayCount()));
                    this.sizeView.setVisibility(View.VISIBLE);
                    Drawable drawable = AppCompatResources.getDrawable(sizeView.getContext(), R.drawable.vector_play_count_icon);
                    this.sizeView.setCompoundDrawablePadding(DensityUtil.dp2px(sizeView.getContext(), 2.0f));
                    this.sizeView.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
                    TextViewCompat.setCompoundDrawableTintList(this.sizeView, ColorStateList.valueOf(sizeView.getCurrentTextColor()));
                } else {
                    textView.setVisibility(View.GONE);
                    this.sizeView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                }
            }
        }
    }

    public MusicSelectAdapter(LayoutInflater inflater) {
        super(inflater);
    }

    @Override
    public MusicSelectViewHolder onCreateViewHolder(ViewGroup group, int type) {
        return new MusicSelectViewHolder(this, this.inflater.inflate(R.layout.activity_music_select_item, group, false));
    }

    public void setSelectedMusics(List list) {
        // Replaces the locked set without notifying; rows pick up the change on their next bind or
        // state refresh.
        this.selectedMusics.clear();
        this.selectedMusics.addAll(list);
    }

    public boolean isMusicSelected(Music music) {
        return this.selectedMusics.contains(music);
    }

    public void selectAll(boolean selectOrCancelAll) {
        if (this.items != null) {
            if (selectOrCancelAll) {
                // Adds every listed song and then drops the locked ones, so picks never include
                // locked songs. Deselecting removes only songs in items and leaves other picks
                // untouched.
                this.selected.addAll(this.items);
                this.selected.removeAll(this.selectedMusics);
            } else {
                this.selected.removeAll(new HashSet(this.items));
            }
        }
        // Runs even when items is null, so rows still refresh.
        notifyStateChanged();
    }

    public void setMusicsWithSort(List musics, String sort) {
        this.sortKey = sort;
        // The key is stored before setAllItems so rows bound by that call already see the new
        // sort.
        super.setAllItems(musics);
    }

    @Override
    protected int getSpanSize(int viewType) {
        return ColorUtils.getSpanCount(inflater.getContext());
    }

    @Override
    protected void onItemsUpdated() {
        super.onItemsUpdated();
        // A new item list refreshes the selection state of every row after the base has handled
        // the update.
        notifyStateChanged();
    }

    @Override
    public boolean matchesKeyword(Object item, String filterText) {
        return matchesFilter((Music) item, filterText);
    }

    public boolean matchesFilter(Music music, String filterText) {
        // Only the title and artist are lowercased, so filterText must already be lowercase to
        // match; for example, "rock" matches "Rock Me". Null fields never match.
        return (music.getTitle() != null && music.getTitle().toLowerCase().contains(filterText)) || (music.getArtist() != null && music.getArtist().toLowerCase().contains(filterText));
    }

    public boolean isAllSelected() {
        // Returns false when nothing is picked, even if every song is locked: three items that are
        // all in selectedMusics with an empty selected set give false.
        if (this.selected.isEmpty() || this.items == null || this.items.isEmpty()) {
            return false;
        }
        Iterator it = this.items.iterator();
        while (it.hasNext()) {
            Music music = (Music) it.next();
            // Every song must be locked or picked; the first one that is neither ends the check.
            if (!isMusicSelected(music) && !isSelected(music)) {
                return false;
            }
        }
        return true;
    }
}
