/*
 * Shows the playlists screen as one list: an optional shuffle header, four fixed sets built by
 * MusicSetUtil, the stored playlists, and a trailing spacer row. loadInBackground builds the data
 * and onDataLoaded applies it; a full load replaces the adapter list, while the TASK_UPDATE_COUNT
 * load, started 500 ms after a track change, only refreshes the counts of the recently played and
 * most played sets in slots 2 and 3. Stored playlists can be reordered by drag, and each move
 * writes the new sort order to MusicDatabase on BackgroundExecutor. The scroll position is saved
 * before a set is opened and restored after each load.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseMusicFragment;
import app.common.ActionUtil;
import app.common.MusicPreferences;
import app.common.MusicSetUtil;
import app.common.ToolbarStyler;
import app.dialog.MusicSetMenuDialog;
import app.dialog.NewPlaylistDialog;
import app.popup.PlaylistMorePopup;

import com.google.android.material.appbar.AppBarLayout;
import com.prisario.music.activity.ActivityPlaylistMusic;
import com.prisario.music.activity.ActivitySearch;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.prisario.music.view.recycle.WrapContentLinearLayoutManager;

import image.DefaultArtProvider;
import image.ImageLoader;

import util.ArgumentCache;
import util.ClickUtil;
import util.DensityUtil;
import util.MainHandler;
import util.StatusBarUtil;

import data.BackgroundExecutor;
import data.MusicDatabase;

import app.recycle.BaseRecyclerAdapter;
import drag.DragItem;
import drag.DragMoveListener;
import drag.DragSortHelper;

import event.MusicListUpdateEvent;
import event.PlaylistUpdateEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import media.music.musicplayer.mp3player.R;

/**
 * Every position mapping below depends on headerShown: with the header, adapter position p shows
 * musicSets[p - 1].
 */
public class PlaylistFragment extends BaseMusicFragment implements Toolbar.OnMenuItemClickListener {
    private MusicRecyclerView recyclerView;
    private PlaylistAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Assigned only in onContentViewCreated, before the adapter and drag callback are built.
     */
    private boolean headerShown;

    public static PlaylistFragment newInstance() {
        return new PlaylistFragment();
    }


    /**
     * Stores the first visible row and its top offset in ArgumentCache for restoreScrollPosition;
     * a list resting exactly at the top stores nothing. For example, row 6 with its top at -40 px
     * stores position 6 and offset -40.
     */
    private void saveScrollPosition() {
        View topView = layoutManager.getChildAt(0);
        if (topView != null) {
            int lastOffset = topView.getTop();
            int lastPosition = layoutManager.getPosition(topView);
            if (lastOffset == 0 && lastPosition == 0)
                return;
            ArgumentCache.put("FragmentPlaylist_lastOffset", lastOffset);
            ArgumentCache.put("FragmentPlaylist_lastPosition", lastPosition);
        }
    }

    /**
     * After a track change only the play-based sets are reloaded, and only after a 500 ms delay,
     * so the whole list is not rebuilt.
     */
    @Override
    public void onMusicChanged(Music music) {
        super.onMusicChanged(music);
        MainHandler.getInstance().postDelayed(() -> {
            loadData("TASK_UPDATE_COUNT");
        }, 500);

    }

    @Override
    public void reloadData() {
        loadData();
    }

    @Override
    protected Object loadInBackground(Object param) {

        // Returns just two sets in the order onDataLoaded expects: index 0 replaces slot 2 and
        // index 1 replaces slot 3.
        if ("TASK_UPDATE_COUNT".equals(param)) {
            List<MusicSet> musicSets = new ArrayList<>(2);
            MusicSet recentPlayedSet = MusicSetUtil.recentPlayedSet(activity);
            MusicDatabase.getInstance().loadMusicCount(recentPlayedSet);
            MusicSet mostPlaySet = MusicSetUtil.mostPlayedSet(activity);
            MusicDatabase.getInstance().loadMusicCount(mostPlaySet);
            musicSets.add(recentPlayedSet);
            musicSets.add(mostPlaySet);
            return musicSets;
        }
        // Full load: the four fixed sets go first, in the order the row types, drag limits and
        // count slots assume, followed by the stored playlists.
        MusicSet favoriteSet = MusicSetUtil.favoriteSet(activity);
        favoriteSet.setMusicCount(MusicDatabase.getInstance().getMusicCount(1));
        MusicSet recentAddedSet = MusicSetUtil.recentAddedSet(activity);
        MusicDatabase.getInstance().loadMusicCount(recentAddedSet);
        MusicSet recentPlayedSet = MusicSetUtil.recentPlayedSet(activity);
        MusicDatabase.getInstance().loadMusicCount(recentPlayedSet);

        MusicSet mostPlaySet = MusicSetUtil.mostPlayedSet(activity);
        MusicDatabase.getInstance().loadMusicCount(mostPlaySet);

        List<MusicSet> musicSets = MusicDatabase.getInstance().getPlaylists(false);
        // Capacity leaves room for the four fixed sets placed ahead of the stored playlists.
        List<MusicSet> newMusicSets = new ArrayList<>(musicSets.size() + 4);
        newMusicSets.add(favoriteSet);
        newMusicSets.add(recentAddedSet);
        newMusicSets.add(recentPlayedSet);
        newMusicSets.add(mostPlaySet);
        newMusicSets.addAll(musicSets);

        return newMusicSets;
    }

    @Override
    protected void onDataLoaded(Object param, Object result) {
        // A count update patches slots 2 and 3 in place; with the header those rows sit at adapter
        // positions 3 and 4, without it at 2 and 3. The item-count check skips the patch while
        // musicSets is null (count 1) or too short.
        if (adapter != null) {

            if ("TASK_UPDATE_COUNT".equals(param)) {


                if(adapter.getItemCount()>3) {

                    List<MusicSet> musicSets = (List<MusicSet>) result;
                    adapter.musicSets.set(2, musicSets.get(0));
                    adapter.musicSets.set(3, musicSets.get(1));

                    adapter.notifyItemChanged(headerShown? 3:2);
                    adapter.notifyItemChanged(headerShown? 4:3);
                }
            } else {
                adapter.setData((List<MusicSet>) result);
            }
        }

        // Restore runs after every load, count updates included.
        restoreScrollPosition();
    }

    @Override
    public void attachFloatingViews(CustomFloatingActionButton mFloatingActionButton, RecyclerLocationView mLocationView) {
        super.attachFloatingViews(mFloatingActionButton, mLocationView);
        if (mFloatingActionButton != null) {
            mFloatingActionButton.attach(null, null);
        }
    }


    @Override
    protected int getContentLayoutId() {
        return R.layout.layout_recyclerview;
    }

    @Override
    public void onContentViewCreated(View view, LayoutInflater inflater, Bundle bundle) {

        // Must precede adapter creation, since getItemCount, getItemViewType and the drag callback
        // all read it.
        headerShown = true;
        StatusBarUtil.applyStatusBarHeight(statusBarView);
        toolbar.setTitle(R.string.playlists);
        toolbar.setNavigationIcon(R.drawable.vector_menu_left);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) activity).openDrawer();
            }
        });
        ToolbarStyler.applyStyle(toolbar);
        toolbar.inflateMenu(R.menu.menu_fragment_main);
        toolbar.setOnMenuItemClickListener(this);
        // The more item is hidden here; the header row's more button opens the same
        // PlaylistMorePopup.
        toolbar.getMenu().findItem(R.id.menu_more).setVisible(false);
        ViewGroup.LayoutParams layoutParams = toolbar.getLayoutParams();
        // Scroll flags of 0 keep the toolbar fixed instead of scrolling with the list.
        if (layoutParams instanceof AppBarLayout.LayoutParams) {
            ((AppBarLayout.LayoutParams) layoutParams).setScrollFlags(0);
            toolbar.setLayoutParams(layoutParams);
        }

        recyclerView = view.findViewById(R.id.recyclerview);
        adapter = new PlaylistAdapter(inflater);
        layoutManager = new WrapContentLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        layoutManager.setAutoMeasureEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        // Only stored playlists can be dragged: with the header the first one is at position 5, so
        // the position must exceed 4; without it, exceed 3.
        androidx.recyclerview.widget.ItemTouchHelper helper = new androidx.recyclerview.widget.ItemTouchHelper(new DragSortHelper(new DragSortHelper.DragEnabledCallback() {
            @Override
            public boolean isDragEnabled(int position) {
                return position > (headerShown ? 4 : 3);
            }
        }));
        helper.attachToRecyclerView(recyclerView);
        reloadData();

        // The flag is cleared before MainActivity is notified, so the callback runs on the first
        // show only.
        if (MusicPreferences.getInstance().isPlaylistFirstShow()) {
            MusicPreferences.getInstance().setPlaylistFirstShow(false);
            ((MainActivity) activity).onPlaylistFirstShow();
        }
    }

    /**
     * The saved position and offset are applied only when both are present.
     */
    protected void restoreScrollPosition() {
        Object lastPosition = ArgumentCache.get("FragmentPlaylist_lastPosition", true);
        Object lastOffset = ArgumentCache.get("FragmentPlaylist_lastOffset", true);
        if (lastPosition != null && lastOffset != null) {
            layoutManager.scrollToPositionWithOffset((int) lastPosition, (int) lastOffset);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        notifyPlaylistVisible();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Always returns true, so each click counts as consumed, including unmatched ids.
        switch (item.getItemId()) {
            case R.id.menu_more: {
                View actionView = toolbar.findViewById(item.getItemId());
                if (actionView == null)
                    return true;
                new PlaylistMorePopup(((BaseActivity) activity), adapter.musicSets).show(actionView);
                break;
            }
            case R.id.menu_search: {
                // Guarded by ClickUtil.canClick, as are the dialog buttons in the row holders.
                if (ClickUtil.canClick())
                    ActivitySearch.start(activity);
                break;
            }
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        notifyPlaylistVisible();
    }

    /**
     * Notifies only when the fragment is both visible and resumed; onResume and onHiddenChanged
     * both call it, so either transition can be the one that fires it.
     */
    private void notifyPlaylistVisible() {
        if (!isHidden() && isResumed())
            ActionUtil.onPlaylistShown(activity);
    }

    /**
     * super is not called, so events other than these two are ignored here; both trigger a full
     * reload.
     */
    @Override
    public void onEvent(Object param) {
        if (param instanceof MusicListUpdateEvent) {
            reloadData();
        } else if (param instanceof PlaylistUpdateEvent) {
            reloadData();
        }
    }

    /**
     * Row types: 5 is the shuffle header, 0 a fixed set, 1 a stored playlist and 2 the trailing
     * spacer; types 0 and 1 both get an AlbumViewHolder.
     */
    private class PlaylistAdapter extends RecyclerView.Adapter implements DragMoveListener {

        private List<MusicSet> musicSets;
        private LayoutInflater inflater;

        PlaylistAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        /**
         * Moves touching the last position, the spacer row, are rejected, as are calls made before
         * any data is loaded.
         */
        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            if (musicSets == null
                    || fromPosition >= getItemCount() - 1
                    || toPosition >= getItemCount() - 1)
                return;
            // Adapter positions are shifted by one when the shuffle header is shown.
            if(headerShown){

                fromPosition--;
                toPosition--;
            }

            // After the swap every entry, fixed sets included, gets sort = index + 1; with four
            // fixed sets the first stored playlist gets 5.
            Collections.swap(musicSets, fromPosition, toPosition);

            // The copy keeps the background write independent of later changes to musicSets.
            final List<MusicSet> snapshot = new ArrayList<>(musicSets);
            for (int i = 0; i < snapshot.size(); i++) {
                snapshot.get(i).setSort(i+1);
            }
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    MusicDatabase.getInstance().updatePlaylistSort(snapshot);
                }
            });
        }

        /**
         * Header and spacer rows bind only their own state; other rows map position p to
         * musicSets[p - 1] with the header, so position 5 shows index 4, the first stored
         * playlist. Alpha is set back to 1 at the end, undoing the 0.8 a drag may leave on a
         * recycled view.
         */
        public void bindItem(BaseRecyclerAdapter.BaseViewHolder holder, final int position) {
            if (holder.getItemViewType() == 2) {
                return;
            }
            if (holder.getItemViewType() == 5) {
                final ShuffleViewHolder shuffleViewHolder = (ShuffleViewHolder) holder;
                // The header count is the size of the whole list, fixed sets included.
                shuffleViewHolder.setCount(com.lb.library.CollectionUtil.size(musicSets));
                return;
            }
            AlbumViewHolder albumViewHolder = (AlbumViewHolder) holder;
            final MusicSet musicSet = musicSets.get(headerShown ? position - 1 : position);
            albumViewHolder.musicSet = musicSet;
            // Sets with an id above 1 load their own image with default art 2 as fallback; ids of
            // 1 or below show the default art picked by their own id.
            if (musicSet.getId() > 1) {
                ImageLoader.loadMusicSetImage(albumViewHolder.albumImage, musicSet, DefaultArtProvider.getDefaultArt(2, false));
            } else {
                ImageLoader.loadResource(albumViewHolder.albumImage, DefaultArtProvider.getDefaultArt(musicSet.getId(), false));
            }
            albumViewHolder.titleText.setText(musicSet.getName());
            albumViewHolder.artistText.setText(MusicSetUtil.formatSongCount(musicSet.getMusicCount()));
            ((AlbumViewHolder) holder).itemView.setAlpha(1f);

        }

        @Override
        public BaseRecyclerAdapter.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Only types 5 and 2 have their own layouts; every other type gets an album row.
            if (viewType == 5)
                return new ShuffleViewHolder(inflater.inflate(R.layout.fragment_album_item_random, parent, false));
            if (viewType == 2)
                return new SpaceViewHolder(inflater.inflate(R.layout.fragment_play_list_space_item, parent, false));

            View itemView = inflater.inflate(R.layout.fragment_album_list_item, parent, false);
            return new AlbumViewHolder(itemView);
        }

        /**
         * Replaces the list wholesale; notifyDataSetChanged rebinds every row, header and spacer
         * included.
         */
        public void setData(List<MusicSet> musicSets) {
            this.musicSets = musicSets;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // Adds one row for the spacer, plus one for the header when the list is non-empty and
            // the header is shown; six sets give eight rows.
            int size = com.lb.library.CollectionUtil.size(musicSets);
            if (size > 0 && headerShown) {
                return size + 2;
            }
            return size+1;
        }

        /**
         * With the header, eight rows map to types 5, 0, 0, 0, 0, 1, 1, 2.
         */
        @Override
        public int getItemViewType(int position) {
            if (headerShown ) {
                if(position==0)
                    return 5;
                if(position <=4)
                    return 0;
            }else if( position <=3)
                return  0;
            if (position == getItemCount() - 1) {
                return 2;
            }
            return 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((BaseRecyclerAdapter.BaseViewHolder) holder, position);
        }
    }

    /**
     * Row for one set: tapping the menu button opens its menu dialog, tapping elsewhere saves the
     * scroll position and then opens the set.
     */
    private class AlbumViewHolder extends BaseRecyclerAdapter.BaseViewHolder implements DragItem, View.OnClickListener {

        ImageView albumImage;
        ImageView menuButton;
        TextView titleText;
        TextView artistText;
        MusicSet musicSet;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            albumImage = itemView.findViewById(R.id.music_item_album);
            menuButton = itemView.findViewById(R.id.music_item_menu);
            titleText = itemView.findViewById(R.id.music_item_title);
            artistText = itemView.findViewById(R.id.music_item_artist);

            menuButton.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onDragEnd() {
            itemView.setAlpha(1f);
        }

        @Override
        public void onDragStart() {
            // Dimmed to 0.8 while dragged; onDragEnd and bindItem both restore 1.
            itemView.setAlpha(0.8f);
        }

        @Override
        public void onClick(View view) {
            if (view == menuButton) {
                if (ClickUtil.canClick()) {
                    MusicSetMenuDialog.newInstance(musicSet)
                            .show(getHostFragmentManager(), null);
                }
            } else {
                saveScrollPosition();
                ActivityPlaylistMusic.start(activity, musicSet, false);
            }
        }
    }

    private class SpaceViewHolder extends BaseRecyclerAdapter.BaseViewHolder {
        public SpaceViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Header row: sortButton is given an add icon and opens NewPlaylistDialog, and selectAllButton
     * is given a more icon and opens PlaylistMorePopup.
     */
    private class ShuffleViewHolder extends BaseRecyclerAdapter.BaseViewHolder implements View.OnClickListener {

        private TextView nameText;
        private TextView countText;
        private ImageView sortButton;
        private ImageView selectAllButton;

        public ShuffleViewHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.music_item_shuffle_name);
            countText = (TextView) view.findViewById(R.id.music_item_shuffle_count);
            sortButton = (ImageView) view.findViewById(R.id.music_item_sort_by);
            sortButton.setImageResource(R.drawable.vector_add);
            // Converts 8 dp to pixels once and applies it to both buttons.
            int padding = DensityUtil.dp2px(activity, 8);
            sortButton.setPadding(padding, padding, padding, padding);
            selectAllButton = (ImageView) view.findViewById(R.id.music_item_select_all);
            selectAllButton.setImageResource(R.drawable.vector_more);
            selectAllButton.setPadding(padding, padding, padding, padding);
            nameText.setText(R.string.playlists);

            sortButton.setOnClickListener(this);
            selectAllButton.setOnClickListener(this);
        }

        public void setCount(int count) {
            countText.setText("(" + count + ")");
        }

        @Override
        public void onClick(View v) {
            if (v == sortButton) {
                if (ClickUtil.canClick()) {
                    NewPlaylistDialog.newInstance(0)
                            .show(getHostFragmentManager(), null);
                }
            } else if (v == selectAllButton) {
                new PlaylistMorePopup(((BaseActivity) activity), adapter.musicSets).show(v);
            }
        }
    }
}
