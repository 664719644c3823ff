/*
 * Selectable edit adapter for music sets that can show rows as a list or as a grid. The view type
 * (1 for list, 2 for grid) chooses the layout inflated for each holder. Tapping a holder toggles
 * its set in a selection collection shared with the activity and asks the activity to update its
 * title. The check box image is built per theme by applyThemeToView for the "selectBox2" tag, and
 * its selected state tracks membership in that collection. Subclasses supply cover loading, and
 * fast-scroll offsets come from FastScroller.
 */
package adapter;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.ActivityMusicSetEdit;
import com.prisario.music.entity.MusicSet;
import com.lb.library.CollectionUtil;

import skin.Theme;
import skin.ThemeChangeListener;
import theme.ThemeManager;
import skin.ThemeUtil;

import util.ColorUtil;
import util.ViewUtils;

import java.io.File;
import java.util.Collection;
import java.util.List;

import media.music.musicplayer.mp3player.R;

import app.common.MusicSetUtil;
import common.TextStyleUtils;

public abstract class MusicSetEditAdapter2 extends FastScroller implements ThemeChangeListener {

    public boolean gridMode;
    protected final ActivityMusicSetEdit activity;
    protected final RecyclerView recyclerView;
    protected final List musicSets;
    protected final LayoutInflater inflater;
    protected boolean selectable;
    protected final Collection selectedSets;
    
    public MusicSetEditAdapter2(ActivityMusicSetEdit activity, RecyclerView recyclerView, List playlists, Collection collection) {
        inflater = activity.getLayoutInflater();
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.musicSets = playlists;
        this.selectedSets = collection;
    }


    @Override
    public int getItemCount() {
        return CollectionUtil.size(musicSets);
    }

    @Override
    public long getItemId(int index) {
        // The ID is the position, so IDs follow order rather than identity.
        return (long) index;
    }

    @Override
    public int getItemViewType(int position) {
        return gridMode ? 2 : 1;
    }

    protected MusicSetViewHolder createHolder(View view) {
        return new MusicSetViewHolder(view);
    }

    public void bindHolder(MusicSetViewHolder musicSetViewHolder, int position) {
        ThemeManager.getInstance().applyCurrentTheme(musicSetViewHolder.itemView, this);
        musicSetViewHolder.bind((MusicSet) this.musicSets.get(position), position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((MusicSetViewHolder) holder, position);
    }

    @Override
    public MusicSetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(this.inflater.inflate(viewType == 1 ? R.layout.activity_music_set_edit_item : R.layout.activity_music_set_edit_grid, parent, false));
    }

    public void setGridMode(boolean gridMode) {
        // Only stores the flag with no notification, so view types change for items bound after
        // this call.
        this.gridMode = gridMode;
    }

    /**
     * The grid's span count follows the orientation, and with it the cell heights, so the stored
     * scroll offsets are rebuilt.
     */
    public void setLandscape(boolean landscape) {
        refresh();
    }

    @Override
    public boolean applyThemeToView(Theme theme, Object tag, View view) {
        // Builds a StateListDrawable in which the selected state shows the checked icon tinted
        // with the theme color. The default state shows a tinted background layered under an
        // unselected icon.
        if ("selectBox2".equals(tag)) {
            if (view instanceof ImageView) {
                Drawable wrap = activity.getResources().getDrawable(R.drawable.vector_multi_select_unselected_bg);
                Drawable wrap2 = activity.getResources().getDrawable(R.drawable.vector_multi_select_unselected);
                DrawableCompat.setTintList(wrap, ColorStateList.valueOf(855638016));
                DrawableCompat.setTintList(wrap2, ColorStateList.valueOf(ThemeUtil.getUnselectedColor(theme.getTint())));
                Drawable norDrawable = new LayerDrawable(new Drawable[]{wrap, wrap2});
                Drawable checkedDrawable = activity.getResources().getDrawable(R.drawable.vector_multi_select_selected);
                DrawableCompat.setTintList(checkedDrawable, ColorStateList.valueOf(theme.getColor()));
                StateListDrawable drawable = new StateListDrawable();
                // StateListDrawable uses the first entry whose states match, so the selected entry
                // has to come before the default one.
                drawable.addState(ColorUtil.STATE_SELECTED, checkedDrawable);
                drawable.addState(ColorUtil.STATE_DEFAULT, norDrawable);
                drawable.setState(ColorUtil.STATE_DEFAULT);
                ((ImageView) view).setImageDrawable(drawable);
            }
            // The tag counts as handled even when the view is not an ImageView.
            return true;
        }
        return false;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public class MusicSetViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public MusicSetViewHolder(View view) {
            super(view);
            checkBox = (ImageView) view.findViewById(R.id.music_item_checkbox);
            checkBox.setClickable(false);
            coverView = (ImageView) view.findViewById(R.id.music_item_image);
            titleView = (TextView) view.findViewById(R.id.music_item_title);
            artistView = (TextView) view.findViewById(R.id.music_item_artist);
            TextStyleUtils.applyTextStyle(titleView, artistView);
            countView = (TextView) view.findViewById(R.id.music_item_count);
            itemView.setOnClickListener(this);
        }

        public MusicSet musicSet;
        public ImageView checkBox;
        public ImageView coverView;
        public TextView titleView;
        public TextView artistView;
        public TextView countView;

        public void bind(MusicSet musicSet, int position) {
            this.musicSet = musicSet;
            bindCover(musicSet, position);
            // The count view may be missing from a layout, so every use checks for null. It is
            // hidden by default and shown only in the -6 case below.
            if (countView != null) {
                ViewUtils.setGone(countView, true);
            }
            if (this.musicSet.getId() == -6) {
                // Here the name is treated as a path: the title gets its last part and the second
                // line gets the full string. For example, "/music/rock" gives the title "rock".
                titleView.setText(new File(this.musicSet.getName()).getName());
                artistView.setText(this.musicSet.getName());
                if (countView != null) {
                    countView.setText(MusicSetUtil.formatSongCount(this.musicSet.getMusicCount()));
                    countView.setVisibility(View.VISIBLE);
                }
            } else {
                titleView.setText(this.musicSet.getName());
                artistView.setText(MusicSetUtil.getPlaylistSummary(this.musicSet));
            }
            // Ellipsizing is reset on every bind because recycled holders keep the setting from
            // their previous set.
            if (musicSet.getId() == -5) {
                artistView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            } else {
                artistView.setEllipsize(TextUtils.TruncateAt.END);
            }
            checkBox.setSelected(selectedSets.contains(this.musicSet));
        }

        public void bindCover(MusicSet set, int position) {
            loadCover(coverView, set, position);
        }

        @Override
        public void onClick(View v) {
            // The flipped check box state decides whether the set is added to or removed from the
            // shared selection before the title is refreshed.
            checkBox.setSelected(!checkBox.isSelected());
            if (checkBox.isSelected()) {
                selectedSets.add(musicSet);
            } else {
                selectedSets.remove(musicSet);
            }
            activity.updateTitle();
        }
    }

    protected abstract void loadCover(ImageView imageView, MusicSet musicSet, int position);
}
