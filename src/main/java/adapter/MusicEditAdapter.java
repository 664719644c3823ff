/*
 * Shows the tracks of one music set as a selectable, searchable list that can be reordered by
 * dragging when editable. The full track list in musics is filtered by the search text into
 * displayedMusics, which backs every adapter position. Selections live in selectedMusics: they
 * survive filtering, they are pruned when setMusics supplies a new list, and each change is
 * reported to CountListener as the new selection size. Each MusicEditViewHolder binds a track,
 * toggles its selection on click and starts a drag from its handle; onItemMove swaps tracks in
 * both lists and saves the new order after a delay.
 */
package adapter;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.common.MusicPreferences;
import common.TextStyleUtils;

import com.prisario.music.entity.DuplicateMusic;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import skin.Theme;
import theme.ThemeManager;

import util.DensityUtil;
import util.ViewUtils;

import data.BackgroundExecutor;
import data.MusicDatabase;

import image.ImageLoader;

import player.MusicUtil;
import player.PlayerManager;

import res.DrawableUtils;

import sort.SortHelper;

import task.TaskScheduler;

import ui.ColorUtils;

import drag.DragItem;
import drag.DragMoveListener;
import drag.DragSortHelper;

import event.PlaylistUpdateEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import media.music.musicplayer.mp3player.R;

public class MusicEditAdapter extends FastScroller implements DragMoveListener {

    private LayoutInflater inflater;
    private CountListener countListener;
    private final RecyclerView recyclerView;
    private final boolean editable;
    private ItemTouchHelper dragHelper;
    private List musics;
    private final List displayedMusics;
    private MusicSet musicSet;
    /**
     * A LinkedHashSet keeps selected tracks in the order they were picked and ignores repeated
     * adds.
     */
    private final Set selectedMusics;
    private final int highlightColor;
    private final int normalColor;
    private final int subColor;
    /**
     * The sort style of this set, read once in the constructor; it decides which detail bind shows
     * in sizeView.
     */
    private final String sortType;
    private String searchText;

    public MusicEditAdapter(RecyclerView recyclerView, LayoutInflater inflater, MusicSet musicSet, boolean editable) {
        this.recyclerView = recyclerView;
        this.inflater = inflater;
        this.musicSet = musicSet;
        this.editable = editable;
        this.selectedMusics = new LinkedHashSet();
        this.displayedMusics = new ArrayList();
        Theme theme = ThemeManager.getInstance().getTheme();
        // Theme colours are copied into final fields once, so rows keep these colours for the life
        // of the adapter.
        highlightColor = theme.getHighlightColor();
        normalColor = theme.getTextColor();
        subColor = theme.getSecondaryTextColor();
        if (editable) {
            // Long-press dragging is turned off, so a drag starts only when the handle is touched
            // in onTouch.
            DragSortHelper itemTouchHelperCallback = new DragSortHelper(null);
            itemTouchHelperCallback.setLongPressDragEnabled(false);
            this.dragHelper = new ItemTouchHelper(itemTouchHelperCallback);
            this.dragHelper.attachToRecyclerView(recyclerView);
        }
        this.sortType = MusicPreferences.getInstance().getSortStyle(musicSet.getId());
    }

    public Set getSelectedMusics() {
        return selectedMusics;
    }

    public boolean isAllSelected() {
        // An empty list never counts as all selected, so this returns false when a search matches
        // nothing.
        if (!this.displayedMusics.isEmpty()) {
            for (Music music : (List<Music>) displayedMusics) {
                if (!this.selectedMusics.contains(music)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
        filterMusics(searchText);
        notifyDataSetChanged();
    }

    public void setListener(CountListener listener) {
        this.countListener = listener;
    }

    public void selectAll(boolean selectAll) {
        if (!this.displayedMusics.isEmpty()) {
            if (selectAll) {
                this.selectedMusics.addAll(this.displayedMusics);
            } else if (TextUtils.isEmpty(this.searchText)) {
                this.selectedMusics.clear();
            } else {
                this.selectedMusics.removeAll(new HashSet(this.displayedMusics));
            }
            notifyDataSetChanged();
            if (countListener != null) {
                countListener.onCountChanged(this.selectedMusics.size());
            }
        }
    }

    public void setMusics(List musics) {
        this.musics = musics;
        // Drops selections that are no longer in the new list. The count is reported only if
        // something was removed, because nothing else here changes it.
        int removed = com.lb.library.CollectionUtil.removeIf(this.selectedMusics, music -> !musics.contains((Music) music));
        filterMusics(this.searchText);
        notifyDataSetChanged();
        if (removed > 0) {
            if (countListener != null) {
                countListener.onCountChanged(this.selectedMusics.size());
            }
        }
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        if (!com.lb.library.CollectionUtil.isOutOfRange(musics, fromPosition) && !com.lb.library.CollectionUtil.isOutOfRange(musics, toPosition)) {
            // Both lists are swapped so the shown order and the saved order stay in step; drags
            // can only start while no search is active.
            Collections.swap(musics, fromPosition, toPosition);
            Collections.swap(displayedMusics, fromPosition, toPosition);
            SortHelper.notifySortChanged(musicSet.getId());
            // Saving the new order is debounced per adapter instance
            TaskScheduler.postDelayed("updateMusicSort" + hashCode(), () -> {
                // The copy is made when the delayed task fires, so the background database write
                // sees the order at that moment and later swaps do not alter it.
                List list = new ArrayList(musics);
                BackgroundExecutor.execute(() -> {
                    MusicDatabase.getInstance().updateMusicSort(list, musicSet.getId());
                    PlayerManager.getInstance().postEvent(new PlaylistUpdateEvent(0));
                });
            }, 1500L);
        }
    }

    @Override
    protected int getSpanSize(int viewType) {
        // Returns the same value for every view type: the span count ColorUtils derives from the
        // list's context.
        return ColorUtils.getSpanCount(recyclerView.getContext());
    }

    @Override
    public int getItemCount() {
        // Positions index displayedMusics, not musics, so they shift whenever the filter changes.
        return displayedMusics.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Music music = (Music) displayedMusics.get(position);
        ((MusicEditViewHolder) holder).bind(music, this.selectedMusics.contains(music));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MusicEditViewHolder(inflater.inflate(R.layout.activity_music_edit_list_item, parent, false));
    }

    public void selectMusic(Music music) {
        selectedMusics.add(music);
        notifyDataSetChanged();
        if (countListener != null) {
            countListener.onCountChanged(selectedMusics.size());
        }
    }

    /**
     * Rebuilds displayedMusics from musics, and leaves it empty when musics is null. An empty or
     * null query shows every track. Otherwise a track is kept if its lowercased title contains the
     * query, or failing that its lowercased artist does, so each track is added at most once. For
     * example, the query "lo" keeps a track titled "Hello" and a track by the artist "Lorde".
     */
    public void filterMusics(String searchText) {
        displayedMusics.clear();
        if (musics != null) {
            if (TextUtils.isEmpty(searchText)) {
                displayedMusics.addAll(musics);
            } else {
                for (Music music : (List<Music>) musics) {
                    if (music.getTitle() != null && music.getTitle().toLowerCase().contains(searchText)) {
                        displayedMusics.add(music);
                    } else if (music.getArtist() != null && music.getArtist().toLowerCase().contains(searchText)) {
                        displayedMusics.add(music);
                    }
                }
            }
        }
    }

    /**
     * Always reports the count, even when nothing was selected before.
     */
    public void clearSelection() {
        selectedMusics.clear();
        notifyDataSetChanged();
        if (countListener != null) {
            countListener.onCountChanged(selectedMusics.size());
        }
    }

    /**
     * Returns the live list, which the next filterMusics call clears and refills.
     */
    public List getDisplayedMusics() {
        return displayedMusics;
    }

    private class MusicEditViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DragItem, View.OnTouchListener {

        /**
         * The track currently bound to this row; click handling and colour updates read it.
         */
        Music music;

        ImageView dragImage;
        ImageView albumImage;
        ImageView menuImage;
        TextView titleView;
        TextView durationView;
        TextView artistView;
        TextView sizeView;

        MusicEditViewHolder(View itemView) {
            super(itemView);
            dragImage = itemView.findViewById(R.id.music_item_drag);
            albumImage = itemView.findViewById(R.id.music_item_album);
            menuImage = itemView.findViewById(R.id.music_item_menu);
            titleView = itemView.findViewById(R.id.music_item_title);
            durationView = itemView.findViewById(R.id.music_item_duration);
            artistView = itemView.findViewById(R.id.music_item_artist);
            sizeView = itemView.findViewById(R.id.music_item_size);
            TextStyleUtils.applyTextStyle(titleView, artistView);
            itemView.setOnClickListener(this);
            ThemeManager.getInstance().applyTheme(itemView);
            // Non-editable lists hide the handle and never attach the touch listener, so
            // dragHelper, which is null then, is never reached.
            if (editable) {
                dragImage.setVisibility(View.VISIBLE);
                dragImage.setOnTouchListener(this);
            } else {
                dragImage.setVisibility(View.GONE);
            }
        }

        @Override
        public void onDragEnd() {
            itemView.setAlpha(1.0f);
        }

        @Override
        public void onDragStart() {
            itemView.setAlpha(0.8f);
        }

        public void bind(Music music, boolean selected) {
            this.music = music;
            ImageLoader.loadMusicCover(albumImage, music, 2);
            titleView.setText(MusicUtil.highlightKeyword(music.getTitle(), searchText, highlightColor));
            artistView.setText(MusicUtil.highlightKeyword(music.getArtist(), searchText, highlightColor));
            if (editable) {
                // The handle is hidden while a search is active, matching onTouch, which will not
                // start a drag then.
                ViewUtils.setHidden(dragImage, !TextUtils.isEmpty(searchText));
            }
            menuImage.setSelected(selected);
            // Alpha is reset because a recycled view may still be dimmed from onDragStart.
            itemView.setAlpha(1.0f);
            TextView textView = sizeView;
            // sizeView is null when the inflated layout has no such view, so every use of it is
            // guarded.
            if (textView != null) {
                // The detail column follows the sort style: size, date added, duration, date
                // modified, or play count with an icon; any other style hides it. Each branch
                // other than count clears compound drawables, so a recycled count row loses its
                // icon.
                if ("size".equals(sortType)) {
                    textView.setText(MusicUtil.formatSize(textView.getContext(), music.getSize()));
                    textView.setVisibility(View.VISIBLE);
                    textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                } else if ("date".equals(sortType)) {
                    textView.setText(MusicUtil.formatDate(music.getDateAdded()));
                    textView.setVisibility(View.VISIBLE);
                    textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                } else if ("duration".equals(sortType)) {
                    textView.setText(MusicUtil.formatDuration(music.getDuration()));
                    textView.setVisibility(View.VISIBLE);
                    textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                } else if ("date_modified".equals(sortType)) {
                    textView.setText(MusicUtil.formatDate(music.getDateModified()));
                    textView.setVisibility(View.VISIBLE);
                    textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                } else if ("count".equals(sortType)) {
                    textView.setText(String.valueOf(music.getPlayCount()));
                    textView.setVisibility(View.VISIBLE);
                    Drawable drawable = DrawableUtils.getDrawable(sizeView.getContext(), R.drawable.vector_play_count_icon);
                    textView.setCompoundDrawablePadding(DensityUtil.dp2px(textView.getContext(), 2.0f));
                    textView.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
                } else {
                    textView.setVisibility(View.GONE);
                    textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                }
            }


            updateColors(textView);
        }

        public void updateColors(TextView textView) {
            // For a DuplicateMusic the check compares this row's adapter position with the
            // player's current index, so only one of several equal entries is highlighted; other
            // tracks are compared with the current music by equality.
            boolean isPlayingMusic = music instanceof DuplicateMusic ? getAdapterPosition() == PlayerManager.getInstance().getCurrentIndex() : music.equals(PlayerManager.getInstance().getCurrentMusic());
            if (isPlayingMusic) {
                titleView.setTextColor(highlightColor);
                artistView.setTextColor(highlightColor);
                if (textView != null) {
                    textView.setTextColor(highlightColor);
                    // The play-count icon is tinted along with the text so it follows the same
                    // highlight.
                    if ("count".equals(sortType)) {
                        TextViewCompat.setCompoundDrawableTintList(textView, ColorStateList.valueOf(highlightColor));
                    }
                }
            } else {
                titleView.setTextColor(normalColor);
                artistView.setTextColor(subColor);
                if (textView != null) {
                    textView.setTextColor(subColor);
                    if ("count".equals(sortType)) {
                        TextViewCompat.setCompoundDrawableTintList(textView, ColorStateList.valueOf(subColor));
                    }
                }
            }
        }

        @Override
        public void onClick(View view) {
            // The menu image's selected state acts as the checkbox. Only this row changes, so no
            // rebind is requested, but the listener still gets the new count.
            menuImage.setSelected(!menuImage.isSelected());
            if (menuImage.isSelected()) {
                selectedMusics.add(music);
            } else {
                selectedMusics.remove(music);
            }
            if (countListener != null) {
                countListener.onCountChanged(selectedMusics.size());
            }
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Only a down press with no active search can start a drag; other actions, and touches
            // during a search, return false.
            if (event.getAction() == MotionEvent.ACTION_DOWN && TextUtils.isEmpty(searchText)) {
                RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
                // While an item animation runs, the touch is consumed without starting a drag.
                if (itemAnimator != null && itemAnimator.isRunning()) {
                    return true;
                }
                dragHelper.startDrag(MusicEditViewHolder.this);
                return true;
            }
            return false;
        }
    }
}
