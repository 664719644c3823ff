/*
 * Holds one section's rows and a filtered copy of them. setMusicList and setMusicSetList wrap the
 * given songs or sets as rows, and those two and setSearchText refill the display list. The
 * section starts collapsed until setExpanded is called.
 */
package app.list;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A section of the library list: a title and the songs or sets under it. A collapsed section
 * shows only its title; a search keeps the rows whose text contains it.
 */
public class MusicSetItem extends ItemData {

    private final int titleRes;
    private final List<ItemData> items = new ArrayList<>();
    /**
     * Refilled in place by applySearch, so a reference from getDisplayItems stays current.
     */
    private final List<ItemData> displayItems = new ArrayList<>();
    private boolean expanded;
    private String searchText;

    public MusicSetItem(int titleRes) {
        this.titleRes = titleRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public void setMusicList(List<Music> musics) {
        items.clear();
        if (musics != null) {
            for (Music music : musics) {
                items.add(new SongItem(music));
            }
        }
        applySearch();
    }

    public void setMusicSetList(List<MusicSet> sets) {
        items.clear();
        if (sets != null) {
            for (MusicSet set : sets) {
                items.add(new AlbumItem(set));
            }
        }
        applySearch();
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public List<ItemData> getAllItems() {
        return items;
    }

    /**
     * The rows that match the current search.
     */
    public List<ItemData> getDisplayItems() {
        return displayItems;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
        applySearch();
    }

    private void applySearch() {
        displayItems.clear();
        // An empty or blank search shows every row.
        if (searchText == null || searchText.trim().isEmpty()) {
            displayItems.addAll(items);
            return;
        }
        // Example: a search of " Love " becomes the key "love" and keeps a row whose search text
        // contains "Lovely", in any letter case.
        String key = searchText.trim().toLowerCase(Locale.getDefault());
        for (ItemData item : items) {
            String text = item.getSearchText();
            // Rows with no search text never match while a search is active.
            if (text != null && text.toLowerCase(Locale.getDefault()).contains(key)) {
                displayItems.add(item);
            }
        }
    }
}
