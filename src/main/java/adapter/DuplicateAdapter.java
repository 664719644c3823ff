/*
 * Shows groups of duplicate songs in an expandable list, with one group row per DuplicateItem and
 * one child row per duplicate file once that group is expanded. The ExpandableAdapter base maps
 * flat positions to group and child indexes through getGroupCount and getChildCount. A collapsed
 * group reports no children, so a group row's click flips the expanded flag, asks the base to
 * recompute positions and then inserts or removes the child range. Selection of child files lives
 * in the DuplicateListener: child rows read it when bound and write it when clicked.
 * notifyStateChanged repaints only the selection icons through an "updateState" payload.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.Music;
import com.lb.library.CollectionUtil;

import util.DateFormatUtil;
import util.FileUtils;

import image.ImageLoader;
import duplicate.DuplicateListener;
import group.ExpandableAdapter;
import model.DuplicateItem;
import player.MusicUtil;
import theme.ThemeManager;

import java.util.List;

import media.music.musicplayer.mp3player.R;

public class DuplicateAdapter extends ExpandableAdapter {
    private final LayoutInflater inflater;
    private final DuplicateListener listener;
    /**
     * List of DuplicateItem groups, null until setItems is called; getChildCount and both bind
     * methods index it directly.
     */
    private List items;

    public DuplicateAdapter(LayoutInflater inflater, DuplicateListener listener) {
        this.inflater = inflater;
        this.listener = listener;
    }

    @Override
    public int getChildCount(int position) {
        // A collapsed group reports zero children, so the base lays out only its group row even
        // though the item still holds its duplicates.
        DuplicateItem item = (DuplicateItem) items.get(position);
        return item.isExpanded() ? item.getChildCount() : 0;
    }

    @Override
    public int getGroupCount() {
        return CollectionUtil.size(items);
    }

    @Override
    public void onBindChildViewHolder(RecyclerView.ViewHolder holder, int position, int subPosition, List payloads) {
        // position is the group index and subPosition the index inside that group; the child's
        // index is also passed on to number the row.
        DuplicateItem groupItem = (DuplicateItem) items.get(position);
        ((DuplicateChildViewHolder) holder).bind(groupItem.getChild(subPosition), subPosition);
    }

    @Override
    public void onBindGroupViewHolder(RecyclerView.ViewHolder holder, int groupPosition, List payloads) {
        DuplicateItem groupItem = (DuplicateItem) items.get(groupPosition);
        ((DuplicateGroupViewHolder) holder).bind(groupItem);
    }

    @Override
    public RecyclerView.ViewHolder onCreateChildViewHolder(ViewGroup parent) {
        return new DuplicateChildViewHolder(this.inflater.inflate(R.layout.activity_duplicated_finder_child_item, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder onCreateGroupViewHolder(ViewGroup parent) {
        return new DuplicateGroupViewHolder(this.inflater.inflate(R.layout.activity_duplicated_finder_group_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // An "updateState" payload refreshes only the selection icon of child rows; group rows
        // receiving it keep their bound content untouched. Any other bind falls through to the
        // base, which dispatches to the group or child bind.
        if (payloads.contains("updateState")) {
            if (holder instanceof DuplicateChildViewHolder) {
                ((DuplicateChildViewHolder) holder).updateSelection();
            }
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    public void notifyStateChanged() {
        // Covers every row currently laid out, groups and children alike, so every visible
        // selection icon is re-read from the listener.
        notifyItemRangeChanged(0, getItemCount(), "updateState");
    }

    public void setItems(List items) {
        this.items = items;
        // The base adapter's group refresh runs right after the swap, so positions are rebuilt
        // from the new list before any rebind.
        notifyGroupsChanged();
    }

    private final class DuplicateGroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView albumImage;
        private final TextView titleView;
        private final TextView artistView;
        private final ImageView menuIcon;
        private DuplicateItem item;

        public DuplicateGroupViewHolder(View itemView) {
            super(itemView);
            this.albumImage = (ImageView) itemView.findViewById(R.id.music_item_album);
            this.titleView = (TextView) itemView.findViewById(R.id.music_item_title);
            this.artistView = (TextView) itemView.findViewById(R.id.music_item_artist);
            this.menuIcon = (ImageView) itemView.findViewById(R.id.music_item_menu);
            itemView.setOnClickListener(this);
        }

        /**
         * Scrolls only when the list uses a LinearLayoutManager and the target lies below the last
         * fully visible row. For example, with row 7 the last fully visible one and a target of 8,
         * it scrolls so the first new child shows.
         */
        private void scrollToVisible(ViewParent parent, int targetPosition) {
            if (parent instanceof RecyclerView) {
                RecyclerView recyclerView = (RecyclerView) parent;
                if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (targetPosition > layoutManager.findLastCompletelyVisibleItemPosition()) {
                        layoutManager.scrollToPosition(targetPosition);
                    }
                }
            }
        }

        void bind(DuplicateItem groupItem) {
            this.item = groupItem;
            Music music = groupItem.getMusic();
            this.titleView.setText(music.getTitle());
            // The second line starts with the formatted file size, and the artist is appended
            // after a space, e.g. "4.2 MB Artist".
            this.artistView.setText(MusicUtil.formatSize(this.artistView.getContext(), music.getSize()));
            TextView numberText = this.artistView;
            StringBuilder sb = new StringBuilder();
            sb.append(" ");
            sb.append(music.getArtist());
            numberText.append(sb.toString());
            ImageLoader.loadMusicCover(this.albumImage, music, 4);
            ThemeManager.getInstance().applyTheme(this.itemView);
        }

        @Override
        public void onClick(View v) {
            // The flag is flipped before updatePositions runs so the base's position map already
            // matches the new state when the range is announced. Children sit directly after their
            // group. For a group at adapter position 3 with 2 children, expanding inserts
            // positions 4 to 5 and collapsing removes the same range. A group with no children
            // only flips its flag, and no notification is sent.
            boolean expanded = this.item.isExpanded();
            this.item.setExpanded(!expanded);
            int childCount = this.item.getChildCount();
            if (childCount > 0) {
                DuplicateAdapter.this.updatePositions();
                int startPosition = getAdapterPosition() + 1;
                if (!expanded) {
                    DuplicateAdapter.this.notifyItemRangeInserted(startPosition, childCount);
                    scrollToVisible(this.itemView.getParent(), startPosition);
                    return;
                }
                DuplicateAdapter.this.notifyItemRangeRemoved(startPosition, childCount);
            }
        }
    }

    private final class DuplicateChildViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView numberView;
        private final ImageView menuIcon;
        private final TextView titleView;
        private final TextView artistView;
        private Music music;

        public DuplicateChildViewHolder(View itemView) {
            super(itemView);
            this.numberView = (TextView) itemView.findViewById(R.id.music_item_number);
            this.menuIcon = (ImageView) itemView.findViewById(R.id.music_item_menu);
            this.titleView = (TextView) itemView.findViewById(R.id.music_item_title);
            this.artistView = (TextView) itemView.findViewById(R.id.music_item_artist);
            itemView.setOnClickListener(this);
        }

        /**
         * Title is the file name taken from the path, the second line is the formatted duration,
         * and the number is the 1-based index, so index 0 shows "1".
         */
        void bind(Music music2, int index) {
            this.music = music2;
            this.titleView.setText(FileUtils.getFileName(music2.getPath()));
            this.artistView.setText(DateFormatUtil.formatDuration(music2.getDuration(), null));
            this.numberView.setText(String.valueOf(index + 1));
            updateSelection();
            ThemeManager.getInstance().applyTheme(this.itemView);
        }

        void updateSelection() {
            // The icon's selected state mirrors whatever the listener reports for this song.
            this.menuIcon.setSelected(DuplicateAdapter.this.listener.isSelected(this.music));
        }

        @Override
        public void onClick(View v) {
            // Requests the opposite of the icon's current state; the icon itself changes only when
            // updateSelection runs again, for example after notifyStateChanged.
            DuplicateAdapter.this.listener.setSelected(this.music, !this.menuIcon.isSelected());
        }
    }
}
