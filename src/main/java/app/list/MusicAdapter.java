/*
 * Flattens a list of sections into the rows a RecyclerView shows. Each MusicSetItem gives its
 * header row and, when expanded, its display items, while any other section object becomes a
 * single row. setSections and setSearchText both push the search text into every MusicSetItem and
 * then rebuild the flat rows. A tap on a header toggles that section and rebuilds again. Song and
 * set rows share one holder that sends row and menu taps to the listener.
 */
package app.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

import app.common.MusicSetUtil;
import media.music.musicplayer.mp3player.R;

/**
 * The sectioned library list: each section's title row, then (when it is expanded) its songs or
 * sets that match the search. Taps on a row or its menu button go to the listener.
 */
public class MusicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Told about taps on a song or set row (view is the row or its menu button).
     */
    public interface OnItemClickListener {

        void onItemClick(View view, ItemData item);
    }

    /**
     * View types from getItemViewType; anything that is neither a SongItem nor an AlbumItem uses
     * the section type.
     */
    private static final int TYPE_SECTION = 0;
    private static final int TYPE_SONG = 1;
    private static final int TYPE_SET = 2;

    private final LayoutInflater inflater;
    private final OnItemClickListener listener;
    /**
     * sections holds what the caller set, and rows is the flat list rebuildRows derives from it;
     * adapter positions index rows.
     */
    private final List<ItemData> sections = new ArrayList<>();
    private final List<ItemData> rows = new ArrayList<>();
    private String searchText;

    public MusicAdapter(LayoutInflater inflater, OnItemClickListener listener) {
        this.inflater = inflater;
        this.listener = listener;
    }

    /**
     * Returns the adapter's own list, not a copy.
     */
    public List<ItemData> getSections() {
        return sections;
    }

    public int getSectionCount() {
        return sections.size();
    }

    /**
     * A null list clears all sections; either way the current search text is applied again to the
     * new sections.
     */
    public void setSections(List<? extends ItemData> list) {
        sections.clear();
        if (list != null) {
            sections.addAll(list);
        }
        applySearch();
    }

    public void setSearchText(String text) {
        searchText = text;
        applySearch();
    }

    /**
     * Each section filters its own children, so this must run before rebuildRows reads their
     * display items.
     */
    private void applySearch() {
        for (ItemData section : sections) {
            if (section instanceof MusicSetItem) {
                ((MusicSetItem) section).setSearchText(searchText);
            }
        }
        rebuildRows();
    }

    private void rebuildRows() {
        rows.clear();
        // Text of only spaces counts as no search, the same check MusicSetItem uses.
        boolean searching = searchText != null && !searchText.trim().isEmpty();
        for (ItemData section : sections) {
            if (!(section instanceof MusicSetItem)) {
                rows.add(section);
                continue;
            }
            MusicSetItem item = (MusicSetItem) section;
            List<ItemData> children = item.getDisplayItems();
            // A search hides the sections that have nothing to show.
            if (searching && children.isEmpty()) {
                continue;
            }
            // Example: with search "x", an expanded section with three matches adds four rows (its
            // header, then the three), a collapsed one adds only its header, and one with no
            // matches adds none.
            rows.add(item);
            if (item.isExpanded()) {
                rows.addAll(children);
            }
        }
        // The whole list is refreshed, since any number of rows may have appeared or gone.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        ItemData item = rows.get(position);
        if (item instanceof SongItem) {
            return TYPE_SONG;
        } else if (item instanceof AlbumItem) {
            return TYPE_SET;
        }
        return TYPE_SECTION;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_SONG) {
            return new RowHolder(inflater.inflate(R.layout.fragment_music_list_item, parent, false));
        } else if (viewType == TYPE_SET) {
            return new RowHolder(inflater.inflate(R.layout.fragment_album_list_item, parent, false));
        }
        return new SectionHolder(inflater.inflate(R.layout.list_section_header, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemData item = rows.get(position);
        if (holder instanceof SectionHolder) {
            ((SectionHolder) holder).bind((MusicSetItem) item);
        } else {
            ((RowHolder) holder).bind(item);
        }
    }

    private class SectionHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView titleView;
        private MusicSetItem item;

        SectionHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.list_section_title);
            itemView.setOnClickListener(this);
        }

        /**
         * The count in the title is that of the display items, so during a search it is the number
         * of matches, e.g. the title followed by " (3)".
         */
        void bind(MusicSetItem item) {
            this.item = item;
            titleView.setText(itemView.getContext().getString(item.getTitleRes())
                    + " (" + item.getDisplayItems().size() + ")");
            titleView.setSelected(item.isExpanded());
        }

        @Override
        public void onClick(View v) {
            // The expanded flag lives in the MusicSetItem, so it survives each rebuild and each
            // new holder binding.
            item.setExpanded(!item.isExpanded());
            rebuildRows();
        }
    }

    /**
     * Shared by song and set rows, which differ only in layout and in what bind puts in the two
     * text views.
     */
    private class RowHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView titleView;
        private final TextView artistView;
        private ItemData item;

        RowHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.music_item_title);
            artistView = itemView.findViewById(R.id.music_item_artist);
            // The song row layout's extra column (size, duration) is not used in these lists.
            View sizeView = itemView.findViewById(R.id.music_item_size);
            if (sizeView != null) {
                sizeView.setVisibility(View.GONE);
            }
            View menuView = itemView.findViewById(R.id.music_item_menu);
            if (menuView != null) {
                // Row and menu taps both go to onClick; the listener tells them apart by the view
                // it is given.
                menuView.setOnClickListener(this);
            }
            itemView.setOnClickListener(this);
        }

        void bind(ItemData item) {
            this.item = item;
            if (item instanceof SongItem) {
                Music music = ((SongItem) item).getMusic();
                titleView.setText(music.getTitle());
                artistView.setText(music.getArtist());
            } else {
                // Any row that is not a SongItem is taken to be an AlbumItem; its folder name goes
                // in the title view and the set title in the second line.
                MusicSet set = ((AlbumItem) item).getMusicSet();
                titleView.setText(MusicSetUtil.getMusicSetFolderName(set));
                artistView.setText(MusicSetUtil.getMusicSetTitle(set));
            }
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v, item);
            }
        }
    }
}
