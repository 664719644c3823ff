/*
 * Shows music sets in a filterable list that reuses the song-select row layout, hiding the menu
 * icon and size view because these rows carry no selection or extra detail. Binding loads the
 * set's image and highlights the current keyword in the theme color. Sets with id -6 take their
 * title from FileUtils.getDirectoryName on the name and show the full name below it. Other sets
 * show their name and the text from MusicSetUtil. Filtering compares the lowercased set name with
 * the filter text.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.music.entity.MusicSet;

import util.FileUtils;

import app.common.MusicSetUtil;
import common.TextStyleUtils;
import image.ImageLoader;
import player.MusicUtil;
import skin.Theme;
import theme.ThemeManager;
import ui.ColorUtils;

import media.music.musicplayer.mp3player.R;

public class MusicSetSelectAdapter extends FilterableAdapter {
    public static class MusicSetViewHolder extends BaseListAdapter.BaseViewHolder {
        private final ImageView coverImage;
        private final ImageView menuIcon;
        private final TextView titleView;
        private final TextView artistView;

        public MusicSetViewHolder(BaseListAdapter adapter, View itemView) {
            super(adapter, itemView);
            this.coverImage = (ImageView) itemView.findViewById(R.id.music_item_image);
            this.menuIcon = (ImageView) itemView.findViewById(R.id.music_item_menu);
            // The menu icon is made non-clickable and then hidden, so it neither takes taps nor
            // shows.
            this.menuIcon.setClickable(false);
            this.titleView = (TextView) itemView.findViewById(R.id.music_item_title);
            this.artistView = (TextView) itemView.findViewById(R.id.music_item_artist);
            TextStyleUtils.applyTextStyle(titleView, artistView);
            menuIcon.setVisibility(View.GONE);
            // The size view may be absent from the layout; when present it is hidden.
            View durationView = itemView.findViewById(R.id.music_item_size);
            if (durationView != null) {
                durationView.setVisibility(View.GONE);
            }
            ThemeManager.getInstance().applyTheme(itemView);
        }

        @Override
        public void updateViews() {
        }

        @Override
        public void onBindData(Object obj) {
            bindMusicSet((MusicSet) obj);
        }

        public void bindMusicSet(MusicSet musicSet) {
            Theme theme = ThemeManager.getInstance().getTheme();
            ImageLoader.loadMusicSetImage(this.coverImage, musicSet, 1);
            FilterableAdapter selectAdapter = (MusicSetSelectAdapter) getAdapter();
            // For id -6 both lines highlight the keyword, while other sets highlight it only in
            // the title.
            if (musicSet.getId() == -6) {
                this.titleView.setText(MusicUtil.highlightKeyword(FileUtils.getDirectoryName(musicSet.getName()), selectAdapter.getKeyword(), theme.getColor()));
                this.artistView.setText(MusicUtil.highlightKeyword(musicSet.getName(), selectAdapter.getKeyword(), theme.getColor()));
                return;
            }
            this.titleView.setText(MusicUtil.highlightKeyword(musicSet.getName(), selectAdapter.getKeyword(), theme.getColor()));
            this.artistView.setText(MusicSetUtil.getMusicSetTitle(musicSet));
        }
    }

    public MusicSetSelectAdapter(LayoutInflater inflater) {
        super(inflater);
    }

    @Override
    public MusicSetViewHolder onCreateViewHolder(ViewGroup group, int type) {
        return new MusicSetViewHolder(this, this.inflater.inflate(R.layout.activity_music_select_item, group, false));
    }

    @Override
    protected int getSpanSize(int viewType) {
        return ColorUtils.getSpanCount(inflater.getContext());
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports view type 2, so all rows share one holder type.
        return 2;
    }

    @Override
    public boolean matchesKeyword(Object musicSet, String filterText) {
        return matchesFilter((MusicSet) musicSet, filterText);
    }

    public boolean matchesFilter(MusicSet musicSet, String filterText) {
        // filterText must already be lowercase to match; sets with a null name never match.
        return musicSet.getName() != null && musicSet.getName().toLowerCase().contains(filterText);
    }
}
