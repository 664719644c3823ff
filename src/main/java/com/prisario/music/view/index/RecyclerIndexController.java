/*
 * Keeps an index bar and a RecyclerView in step. setData reads the sort preference for the set,
 * derives one letter per item and records, in two parallel lists, each letter the first time it
 * appears and the item index where it did; the bar receives the letters. A touch on the bar
 * arrives through onIndexSelected, which turns that item index into a row and scrolls there, while
 * each scroll of the list calls updateCurrentSection to move the highlight. release undoes the
 * listener registrations made by the constructor.
 */
package com.prisario.music.view.index;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.common.AdRowMapper;
import app.common.MusicPreferences;

/**
 * Binds a RecyclerIndexBar to a list. setData builds the section letters from the items in list
 * order, using the sort key stored for the set: songs by title, artist or album, sets by name.
 * Other sort keys leave the bar hidden. Touching a letter scrolls the list to its first row, and
 * scrolling the list moves the highlighted letter.
 */
public class RecyclerIndexController implements RecyclerIndexBar.OnIndexSelectedListener {
    /**
     * The trailing space means only a whole leading word is stripped, so a title like Theory keeps
     * its T.
     */
    private static final String[] ARTICLES = {"the ", "a ", "an "};

    private final RecyclerView recyclerView;
    private final RecyclerIndexBar indexBar;
    /**
     * sections and sectionPositions are parallel: entry i holds a letter and the item index of its
     * first occurrence.
     */
    private final List<String> sections = new ArrayList<>();
    private final List<Integer> sectionPositions = new ArrayList<>();
    private AdRowMapper rowMapper;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            updateCurrentSection();
        }
    };

    public RecyclerIndexController(RecyclerView recyclerView, RecyclerIndexBar indexBar) {
        this.recyclerView = recyclerView;
        this.indexBar = indexBar;
        if (indexBar != null) {
            indexBar.setOnIndexSelectedListener(this);
        }
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(scrollListener);
        }
    }

    /**
     * Maps item positions to adapter rows when the list has header or ad rows.
     */
    public void setAdRowMapper(AdRowMapper rowMapper) {
        this.rowMapper = rowMapper;
    }

    public void setData(int setId, List items) {
        setData(setId, items, false);
    }

    /**
     * forSelect reads the sort key of the song selection screens instead of the set's own.
     */
    public void setData(int setId, List items, boolean forSelect) {
        sections.clear();
        sectionPositions.clear();
        if (items != null && !items.isEmpty()) {
            // Whether the list holds sets or songs is judged by its first item only.
            boolean setItems = items.get(0) instanceof MusicSet;
            String sortKey = getSortKey(setId, setItems, forSelect);
            boolean ignoreArticles = MusicPreferences.getInstance().getBoolean("ignore_leading_articles", false);
            if (sortKey != null) {
                for (int i = 0; i < items.size(); i++) {
                    String letter = getLetter(getKeyText(items.get(i), sortKey), ignoreArticles);
                    // Letters are kept in list order, not alphabetical order; a letter that comes
                    // back later is not added again, so it points at its first run. Example:
                    // titles Apple, Beta, apricot give [A, B] at [0, 1].
                    if (!sections.contains(letter)) {
                        sections.add(letter);
                        sectionPositions.add(i);
                    }
                }
            }
        }
        if (indexBar != null) {
            indexBar.setSections(sections);
        }
        // Sets the highlight for the current scroll position at once, without waiting for a
        // scroll.
        updateCurrentSection();
    }

    /**
     * Called after the list's layout manager or span count changed.
     */
    public void refresh() {
        if (indexBar != null) {
            indexBar.setSections(sections);
        }
        updateCurrentSection();
    }

    public void release() {
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        if (indexBar != null) {
            indexBar.setOnIndexSelectedListener(null);
        }
        sections.clear();
        sectionPositions.clear();
    }

    @Override
    public void onIndexSelected(int section) {
        // Section numbers come from the bar; ones beyond the recorded positions are ignored.
        if (recyclerView == null || section < 0 || section >= sectionPositions.size()) {
            return;
        }
        int position = toAdapterPosition(sectionPositions.get(section));
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Stops any fling first, which would otherwise keep moving the list after the jump.
        recyclerView.stopScroll();
        // With a linear manager the section's first row is placed at the very top; other managers
        // only bring it into view.
        if (manager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) manager).scrollToPositionWithOffset(position, 0);
        } else if (manager != null) {
            manager.scrollToPosition(position);
        }
    }

    private int toAdapterPosition(int itemPosition) {
        // Without a mapper item indexes are used as adapter positions unchanged.
        return rowMapper != null ? rowMapper.toDisplayPosition(itemPosition) : itemPosition;
    }

    private void updateCurrentSection() {
        if (indexBar == null || recyclerView == null || sections.isEmpty()) {
            return;
        }
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Only linear managers can report the first visible row; with others the highlight is left
        // as it is.
        if (!(manager instanceof LinearLayoutManager)) {
            return;
        }
        int first = ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
        if (first < 0) {
            return;
        }
        int current = 0;
        // Positions are ascending because they were recorded in list order, so the loop ends on
        // the last section starting at or above the first visible row. Example: starts 0, 10 and
        // 25 with row 12 first on screen select section 1; if no start qualifies, section 0 is
        // kept.
        for (int i = 0; i < sectionPositions.size(); i++) {
            if (toAdapterPosition(sectionPositions.get(i)) <= first) {
                current = i;
            }
        }
        indexBar.setCurrentSection(current);
    }

    /**
     * The sort key the list was sorted by, or null when that key is not alphabetical.
     */
    private static String getSortKey(int setId, boolean setItems, boolean forSelect) {
        MusicPreferences preferences = MusicPreferences.getInstance();
        String key;
        if (setItems) {
            // Set lists read the album, artist or folder sort style for ids -5, -4 and -6, and the
            // set's own style for any other id.
            if (setId == -5) {
                key = preferences.getAlbumSortStyle();
            } else if (setId == -4) {
                key = preferences.getArtistSortStyle();
            } else if (setId == -6) {
                key = preferences.getFolderSortStyle(forSelect);
            } else {
                key = preferences.getSortStyle(setId, forSelect);
            }
            // Set lists accept name as well; song lists only title, artist and album. Any other
            // key returns null, setData then records no letters, and the bar stays hidden.
            if ("name".equals(key) || "title".equals(key) || "album".equals(key) || "artist".equals(key)) {
                return key;
            }
            return null;
        }
        key = preferences.getSortStyle(setId, forSelect);
        if ("title".equals(key) || "artist".equals(key) || "album".equals(key)) {
            return key;
        }
        return null;
    }

    private static String getKeyText(Object item, String sortKey) {
        if (item instanceof Music) {
            Music music = (Music) item;
            if ("artist".equals(sortKey)) {
                return music.getArtist();
            } else if ("album".equals(sortKey)) {
                return music.getAlbum();
            }
            // Any other key, such as title, uses the song title.
            return music.getTitle();
        } else if (item instanceof MusicSet) {
            MusicSet set = (MusicSet) item;
            // An album list sorted by artist is indexed by the album's artist.
            if ("artist".equals(sortKey) && set.getId() == -5) {
                return set.getArtist();
            }
            // For sets every other key uses the name.
            return set.getName();
        }
        // Other objects use toString; null gives null, which getLetter turns into #.
        return item != null ? item.toString() : null;
    }

    /**
     * A-Z for latin initials, "#" for anything else.
     */
    private static String getLetter(String text, boolean ignoreArticles) {
        if (text == null) {
            return "#";
        }
        String value = text.trim();
        if (ignoreArticles) {
            // Locale.ROOT keeps lower-casing independent of the device language.
            String lower = value.toLowerCase(Locale.ROOT);
            for (String article : ARTICLES) {
                // Example: a title padded with spaces around The Beatles is trimmed, matches the
                // article, becomes Beatles and gives B; Them is not stripped, because the article
                // includes its space.
                if (lower.startsWith(article) && lower.length() > article.length()) {
                    value = value.substring(article.length()).trim();
                    break;
                }
            }
        }
        if (value.isEmpty()) {
            return "#";
        }
        // Only plain A to Z counts as a letter; accented letters, digits and other scripts give #.
        char c = Character.toUpperCase(value.charAt(0));
        if (c >= 'A' && c <= 'Z') {
            return String.valueOf(c);
        }
        return "#";
    }
}
