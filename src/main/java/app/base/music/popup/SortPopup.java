/*
 * Offers "sort by" choices for the songs of one set, on top of ListPopup. getItems builds a title
 * row and six checkable rows, checking them from the stored style and reverse flag for this set
 * and forSelect. A tap is mapped by its title id to a style key and a reverse flag. applySort
 * stores both and tells PlayerManager that the sort changed.
 */
package app.base.music.popup;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

import app.common.MusicPreferences;

import media.music.musicplayer.mp3player.R;

import player.PlayerManager;

import popupwindow.ListPopup;
import popupwindow.PopupItem;

/**
 * "Sort by" popup for the songs of one set. The choice is stored per set (or in the shared
 * song-picker keys when forSelect is true) and the lists are told to re-sort.
 */
public class SortPopup extends ListPopup {
    private final MusicSet musicSet;
    private final boolean forSelect;

    public SortPopup(BaseActivity activity, MusicSet musicSet, boolean forSelect) {
        super(activity, false);
        this.musicSet = musicSet;
        this.forSelect = forSelect;
        // init is called only after musicSet and forSelect are assigned.
        init();
    }

    @Override
    protected List getItems() {
        // Only the title rows read reverse; the other rows are checked by style alone, whatever
        // the stored flag is.
        String style = MusicPreferences.getInstance().getSortStyle(musicSet.getId(), forSelect);
        boolean reverse = MusicPreferences.getInstance().isSortReverse(musicSet.getId(), forSelect);
        List<PopupItem> items = new ArrayList<>();
        items.add(PopupItem.createTitle(R.string.sort_by));
        items.add(PopupItem.createCheckable(R.string.sort_title, "title".equals(style) && !reverse));
        items.add(PopupItem.createCheckable(R.string.sort_title_reverse, "title".equals(style) && reverse));
        items.add(PopupItem.createCheckable(R.string.sort_artist, "artist".equals(style)));
        items.add(PopupItem.createCheckable(R.string.sort_album, "album".equals(style)));
        items.add(PopupItem.createCheckable(R.string.sort_add_time, "date".equals(style)));
        items.add(PopupItem.createCheckable(R.string.sort_duration, "duration".equals(style)));
        return items;
    }

    @Override
    protected void onItemClick(PopupItem item) {
        // The popup is dismissed before anything is stored. A tap on the title row matches no
        // branch below, so it only closes the popup.
        dismiss();
        int titleId = item.getTitleId();
        if (titleId == R.string.sort_title) {
            // Only title has a reverse row. Every other choice stores reverse as false, so picking
            // artist after "title reversed" clears the reverse flag.
            applySort("title", false);
        } else if (titleId == R.string.sort_title_reverse) {
            applySort("title", true);
        } else if (titleId == R.string.sort_artist) {
            applySort("artist", false);
        } else if (titleId == R.string.sort_album) {
            applySort("album", false);
        } else if (titleId == R.string.sort_add_time) {
            applySort("date", false);
        } else if (titleId == R.string.sort_duration) {
            applySort("duration", false);
        }
    }

    private void applySort(String style, boolean reverse) {
        // Both values are written before notifySortChanged, so the lists it tells read the new
        // style and flag together.
        MusicPreferences.getInstance().setSortStyle(musicSet.getId(), style, forSelect);
        MusicPreferences.getInstance().setSortReverse(musicSet.getId(), reverse, forSelect);
        PlayerManager.getInstance().notifySortChanged();
    }
}
