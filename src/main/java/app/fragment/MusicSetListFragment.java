/*
 * Lists the music sets of one kind, chosen by the setId argument, as a grid for id -5 or as a
 * vertical list otherwise, behind a header row with a count, a sort button and a select-all
 * button. loadInBackground fetches the sets, adding the directory and hidden-folders entries for
 * id -6. onDataLoaded hands them to MusicSetAdapter, the empty view and the index controller. The
 * AdRowMapper in sectionHelper decides which display positions are the header, ad rows or the
 * folder footer, and the adapter maps the rest back to list indexes. The scroll position is saved
 * to ArgumentCache before a set is opened and restored on load and on resume.
 */
package app.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.ActivityHiddenFolders;
import com.prisario.music.activity.ActivityMusicDirectory;
import com.prisario.music.activity.ActivityMusicSetEdit;
import com.prisario.music.activity.ActivityRelativeAlbum;
import com.prisario.music.activity.ScanMusicActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.prisario.music.view.index.RecyclerIndexController;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.recycle.MusicRecyclerView;

import ui.base.BaseFragment;
import app.common.AdRowMapper;
import app.common.MusicPreferences;
import app.common.MusicSetUtil;
import data.MusicDatabase;
import app.dialog.AlbumSortDialog;
import app.dialog.ArtistSortDialog;
import app.dialog.GenreSortDialog;
import app.dialog.MusicSetMenuDialog;
import app.dialog.PlaylistSortDialog2;
import event.HiddenFolderEvent;
import event.MusicSetDeleteEvent;
import app.popup.MusicListMorePopup;
import app.recycle.BaseRecyclerAdapter;
import decoration.GridSpacingDecoration;
import theme.ThemeManager;
import util.ArgumentCache;
import util.ClickUtil;
import util.DensityUtil;
import util.FileUtils;
import util.ResUtil;
import util.ScreenUtils;
import util.ViewUtils;
import helper.EmptyViewHelper;
import app.view.FolderFooterViewHolder;
import image.DefaultArtProvider;
import image.ImageLoader;
import player.MusicUtil;

import adapter.FastScroller;

import media.music.musicplayer.mp3player.R;

import java.io.File;
import java.util.List;

public class MusicSetListFragment extends BaseFragment {

    /**
     * Kind of set listed; read once in initView and used by the loader, the layout choice, the
     * view holders and the sort dialogs.
     */
    private int setId;
    private MusicRecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private MusicSetAdapter adapter;
    private EmptyViewHelper emptyViewHelper;
    private RecyclerIndexController indexController;
    /**
     * Set on the first accepted load; refreshIfArticlesChanged does nothing before then.
     */
    private boolean dataLoaded;
    /**
     * The ignore_leading_articles value that the shown data was loaded with, compared against the
     * live preference on resume.
     */
    private boolean ignoreLeadingArticles;
    private boolean showHeader;
    /**
     * Maps display positions to header, ad and footer rows; shared by the adapter, the span lookup
     * and the index controller.
     */
    private AdRowMapper sectionHelper;

    /**
     * The decoration in use is kept as a tag on the RecyclerView, so repeated calls replace it
     * rather than stacking spacing. Grid mode gets 16dp spacing on tablets and 2dp otherwise; list
     * mode only removes the old one and stores null in the tag.
     */
    private void updateItemDecoration() {
        RecyclerView.ItemDecoration oldItemDecoration = (RecyclerView.ItemDecoration) recyclerView
                .getTag(R.id.id_recycler_divider);
        if (oldItemDecoration != null) {
            recyclerView.removeItemDecoration(oldItemDecoration);
            oldItemDecoration = null;
        }
        if (layoutManager instanceof GridLayoutManager) {
            int h;
            int v;
            if (isTablet) {
                h = DensityUtil.dp2px(activity, 16f);
                v = DensityUtil.dp2px(activity, 16f);
            } else {
                h = DensityUtil.dp2px(activity, 2f);
                v = DensityUtil.dp2px(activity, 2f);
            }
            GridSpacingDecoration gridSpacingDecoration = new GridSpacingDecoration(h, v);
            recyclerView.addItemDecoration(gridSpacingDecoration);
            oldItemDecoration = gridSpacingDecoration;
        }
        recyclerView.setPadding(0, 0, 0, 0);
        recyclerView.setTag(R.id.id_recycler_divider, oldItemDecoration);
    }

    public static MusicSetListFragment newInstance(int setId) {
        MusicSetListFragment fragment = new MusicSetListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("setId", setId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Reloads only for id -4, only after data exists, only with the artist sort style, and only
     * when the leading-articles preference no longer matches the value the shown data was loaded
     * with.
     */
    private void refreshIfArticlesChanged() {
        if (!dataLoaded || setId != -4) return;
        if (!"artist".equals(MusicPreferences.getInstance().getArtistSortStyle())) return;
        if (MusicPreferences.getInstance().getBoolean("ignore_leading_articles", false) != ignoreLeadingArticles) {
            loadData();
        }
    }

    /**
     * Both cached values are needed. GridLayoutManager extends LinearLayoutManager, so grid and
     * list modes both scroll back.
     */
    private void restoreScrollPosition() {
        Object positionObj = ArgumentCache.get("FragmentAlbum_lastPosition", true);
        Object offsetObj = ArgumentCache.get("FragmentAlbum_lastOffset", true);
        if (positionObj != null && offsetObj != null) {
            int position = (int) positionObj;
            int offset = (int) offsetObj;
            if (layoutManager instanceof LinearLayoutManager) {
                ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, offset);
            }
        }
    }

    /**
     * Records the adapter position and top offset of the first visible child. At the very top,
     * position 0 with offset 0, nothing is written, so any earlier saved position stays in the
     * cache.
     */
    private void saveScrollPosition() {
        View view = layoutManager.getChildAt(0);
        if (view != null) {
            int offset = view.getTop();
            int position = layoutManager.getPosition(view);
            if (offset != 0 || position != 0) {
                ArgumentCache.put("FragmentAlbum_lastOffset", offset);
                ArgumentCache.put("FragmentAlbum_lastPosition", position);
            }
        }
    }

    public void showSortMenu(View view) {
        // The popup gets the adapter's current list, which stays null until the first setMusicSets
        // call.
        MusicListMorePopup popup = new MusicListMorePopup((BaseActivity) activity, setId, adapter.musicSets);
        popup.show(view);
    }

    @Override
    public void reloadData() {
        loadData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_recyclerview;
    }

    @Override
    protected void initView(View root, LayoutInflater inflater, Bundle savedInstanceState) {
        // Without arguments, or without the key, id -5 is used.
        if (getArguments() != null) {
            setId = getArguments().getInt("setId", -5);
        } else {
            setId = -5;
        }
        // The header is always on and fills the single leading slot; ads stay disabled, and id -6
        // reserves one trailing slot for the folder footer.
        showHeader = true;
        sectionHelper = new AdRowMapper(activity, false);
        sectionHelper.setLeadingAdCount(showHeader ? 1 : 0);
        sectionHelper.setAdsEnabled(false);
        if (setId == -6) {
            sectionHelper.setTrailingAdCount(1);
        }
        recyclerView = root.findViewById(R.id.recyclerview);
        // The adapter must exist before updateLayoutManager, which sets its grid mode;
        // indexController is still null at that point, so that call skips its refresh.
        adapter = new MusicSetAdapter(inflater);
        adapter.setHasStableIds(true);

        updateLayoutManager();
        recyclerView.setAdapter(adapter);

        emptyViewHelper = new EmptyViewHelper(recyclerView, (ViewStub) root.findViewById(R.id.layout_list_empty));
        emptyViewHelper.setButtonVisible(true);
        emptyViewHelper.setIconVisible(true);
        emptyViewHelper.setButtonText(((BaseActivity) activity).getString(R.string.rescan_library));
        emptyViewHelper.setIcon(((BaseActivity) activity).getDrawable(R.drawable.vector_scan));
        emptyViewHelper.setOnButtonClickListener(it -> ScanMusicActivity.start(activity, true));
        // The empty view shows loading until onDataLoaded turns it off.
        emptyViewHelper.setLoading(true);

        RecyclerIndexBar indexView = root.findViewById(R.id.recyclerview_index);
        indexController = new RecyclerIndexController(recyclerView, indexView);
        indexController.setAdRowMapper(sectionHelper);

        reloadData();
    }

    @Override
    protected void onDataLoaded(Object tag, Object data) {
        ListData result = (ListData) data;
        // When MusicUtil.shouldSkipUpdate accepts the set id and list size, the result is dropped
        // and the loading state is left as it is.
        if (MusicUtil.shouldSkipUpdate(setId, com.lb.library.CollectionUtil.size(result.sets))) {
            return;
        }
        emptyViewHelper.setLoading(false);
        // Remembered so refreshIfArticlesChanged can tell whether the preference changed after
        // this load.
        ignoreLeadingArticles = result.ignoreArticles;
        dataLoaded = true;
        if (adapter != null) {
            adapter.setMusicSets(result.sets);
            // getItemCount goes through sectionHelper, so this count includes the header and
            // footer rows, not just the sets.
            if (adapter.getItemCount() == 0) {
                emptyViewHelper.showEmpty();
            } else {
                emptyViewHelper.hideEmpty();
            }
            indexController.setData(setId, result.sets);
        }
        // Runs after every accepted load so the list returns to the place saved before a set was
        // opened.
        restoreScrollPosition();
    }

    @Override
    protected void onLayoutModeChanged(boolean night) {
        super.onLayoutModeChanged(night);
        // Only grid mode depends on isTablet here, so the spacing and the span count of 3 or 2 are
        // set again.
        if (adapter != null && adapter.gridMode) {
            updateItemDecoration();
            if (layoutManager instanceof GridLayoutManager) {
                int span = isTablet ? 3 : 2;
                ((GridLayoutManager) layoutManager).setSpanCount(span);
            }
        }
    }

    @Override
    public void attachFloatingViews(CustomFloatingActionButton fab, RecyclerLocationView scrollbar) {
        // This list never shows the shared scrollbar and attaches the floating button to nothing;
        // nothing is passed on to super.
        if (scrollbar != null) {
            scrollbar.setAllowShown(false);
        }
        if (fab != null) {
            fab.attach(null, null);
        }
    }

    @Override
    public void onDestroyView() {
        // Ad containers and the index controller are released before the view goes away.
        sectionHelper.destroyAdContainers();
        indexController.release();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        restoreScrollPosition();
        // Picks up a leading-articles preference that changed on another screen while this one was
        // paused.
        refreshIfArticlesChanged();
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        // Hiding a folder or deleting a set changes what the database returns, so the whole list
        // is fetched again.
        if (event instanceof HiddenFolderEvent || event instanceof MusicSetDeleteEvent) {
            loadData();
        }
    }

    @Override
    protected ListData loadInBackground(Object tag) {
        ListData result = new ListData();
        result.sets = MusicDatabase.getInstance().getMusicSets(setId);
        // For id -6 the directory entry goes first and the hidden-folders entry last, each behind
        // a preference that defaults to true; ShuffleHeaderViewHolder.bindCount reads the same two
        // preferences to leave them out of the count.
        if (setId == -6) {
            if (MusicPreferences.getInstance().getBoolean("show_directory", true)) {
                result.sets.add(0, MusicSetUtil.musicDirectorySet(activity));
            }
            if (MusicPreferences.getInstance().getBoolean("show_hidden_folders", true)) {
                result.sets.add(MusicSetUtil.hiddenFoldersSet(activity));
            }
        }
        result.allSets = MusicDatabase.getInstance().getMusicCount(-1);
        // Captured in the same pass as the sets so onDataLoaded records the value this data was
        // loaded under.
        result.ignoreArticles = MusicPreferences.getInstance().getBoolean("ignore_leading_articles", false);
        return result;
    }

    /**
     * Returns early until initView has found the RecyclerView. Only id -5 uses a grid, with 3
     * columns on tablets and 2 otherwise.
     */
    public void updateLayoutManager() {
        if (recyclerView == null) return;
        if (setId == -5) {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, isTablet ? 3 : 2);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The header row and ad rows take the full width
                    if (showHeader && position == 0) {
                        return gridLayoutManager.getSpanCount();
                    }
                    if (sectionHelper.isAdPosition(position)) {
                        return gridLayoutManager.getSpanCount();
                    }
                    return 1;
                }
            });

            layoutManager = gridLayoutManager;
            // The adapter reads gridMode for view types, layouts and span sizes, so it has to
            // match the manager set here.
            adapter.setGridMode(true);
        } else {
            layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
            adapter.setGridMode(false);
        }
        recyclerView.setLayoutManager(layoutManager);
        updateItemDecoration();

        if (indexController != null) {
            indexController.refresh();
        }
    }

    private class MusicSetAdapter extends FastScroller {
        /**
         * Raw list of MusicSet objects; null until setMusicSets runs.
         */
        private List musicSets;
        private boolean gridMode;
        private LayoutInflater inflater;

        public MusicSetAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        protected int getSpanSize(int viewType) {
            // With a grid, this returns a pixel size for viewType 2. h and v are equal in both
            // branches, so it reduces to screen width / span + 64dp. For example, 1080px, 2 spans
            // and density 3 give 540 + 192 = 732.
            if (viewType == 2) {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof GridLayoutManager) {
                    int span = ((GridLayoutManager) layoutManager).getSpanCount();
                    int h;
                    int v;
                    if (isTablet) {
                        h = DensityUtil.dp2px(activity, 16f);
                        v = DensityUtil.dp2px(activity, 16f);
                    } else {
                        h = DensityUtil.dp2px(activity, 2f);
                        v = DensityUtil.dp2px(activity, 2f);
                    }
                    return ScreenUtils.getScreenWidth(activity) / span - h * 2 + v * 2 + DensityUtil.dp2px(activity, 64f);
                }
            }
            // List rows use the item height dimension plus one pixel, and so do grid rows of any
            // type other than 2.
            return ResUtil.getDimension(activity, R.dimen.item_recycler_height) + 1;
        }

        @Override
        public int getItemCount() {
            // sectionHelper adds the header, ad and footer rows to the number of sets.
            return sectionHelper.getDisplayCount(com.lb.library.CollectionUtil.size(musicSets));
        }

        @Override
        public long getItemId(int position) {
            // With stable ids on, an item's id is simply its display position.
            return position;
        }

        // View types: 5 shuffle header, 5000 native ad, 12 folder footer, 2 grid item
        @Override
        public int getItemViewType(int position) {
            // The leading header is tested before ad positions, and the trailing footer test needs
            // the set count to find the end. With one leading slot, position 0 is always type 5.
            if (sectionHelper.isInLeadingAds(position)) return 5;
            if (sectionHelper.isAdPosition(position)) return 5000;
            if (sectionHelper.isInTrailingAds(position, com.lb.library.CollectionUtil.size(musicSets))) {
                return 12;
            }
            if (gridMode) return 2;
            return super.getItemViewType(position);
        }

        public void setMusicSets(List musicSets) {
            this.musicSets = musicSets;
            notifyDataSetChanged();
        }

        public void setGridMode(boolean gridMode) {
            this.gridMode = gridMode;
        }

        /**
         * Rows owned by sectionHelper are handled first; every other position goes through
         * toDataPosition to an index into musicSets.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Ad rows and the folder footer get no per-position data.
            if (holder.getItemViewType() == 5000 || holder.getItemViewType() == 12) {
                return;
            }
            // The header is given the raw list size, including any directory and hidden-folders
            // entries, which bindCount then subtracts.
            if (holder.getItemViewType() == 5) {
                ((ShuffleHeaderViewHolder) holder).bindCount(com.lb.library.CollectionUtil.size(musicSets));
                return;
            }
            ((MusicSetViewHolder) holder).bind((MusicSet) musicSets.get(sectionHelper.toDataPosition(position)), gridMode);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 5000) {
                // Each ad row gets a new container from sectionHelper, styled with the current
                // theme.
                AdRowMapper.NativeAdViewHolder adHolder = new AdRowMapper.NativeAdViewHolder(sectionHelper.createNativeAdContainer(R.layout.layout_native_banner_item));
                adHolder.updateAdStyle(ThemeManager.getInstance().getTheme());
                return adHolder;
            }
            if (viewType == 12) {
                FolderFooterViewHolder footerHolder = new FolderFooterViewHolder(inflater.inflate(R.layout.fragment_folder_footer, parent, false));
                footerHolder.applyTheme(ThemeManager.getInstance().getTheme());
                return footerHolder;
            }
            if (viewType == 5) {
                return new ShuffleHeaderViewHolder(inflater.inflate(R.layout.fragment_album_item_random, parent, false));
            }
            int res;
            if (gridMode) {
                res = R.layout.fragment_album_grid_item;
            } else {
                // In list mode, id -6 uses its own folder row layout.
                res = setId == -6 ? R.layout.fragment_folder_list_item : R.layout.fragment_album_list_item;
            }
            return new MusicSetViewHolder(inflater.inflate(res, parent, false));
        }
    }

    private class ShuffleHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView shuffleName;
        private TextView shuffleCount;
        private ImageView sortIcon;
        private ImageView selectAllIcon;

        ShuffleHeaderViewHolder(View itemView) {
            super(itemView);
            shuffleName = itemView.findViewById(R.id.music_item_shuffle_name);
            shuffleCount = itemView.findViewById(R.id.music_item_shuffle_count);
            sortIcon = itemView.findViewById(R.id.music_item_sort_by);
            selectAllIcon = itemView.findViewById(R.id.music_item_select_all);
            // The header title follows the set id; any other id keeps the layout's own text.
            if (setId == -5) {
                shuffleName.setText(R.string.albums);
            } else if (setId == -4) {
                shuffleName.setText(R.string.artists);
            } else if (setId == -8) {
                shuffleName.setText(R.string.genres);
            } else if (setId == -6) {
                shuffleName.setText(R.string.folders);
            }
            sortIcon.setOnClickListener(this);
            selectAllIcon.setOnClickListener(this);
        }

        public void bindCount(int size) {
            // The directory and hidden-folders entries are not counted as folders
            if (setId == -6) {
                if (MusicPreferences.getInstance().getBoolean("show_directory", true)) {
                    size = size - 1;
                }
                if (MusicPreferences.getInstance().getBoolean("show_hidden_folders", true)) {
                    size = size - 1;
                }
            }
            // For id -6 with both preferences on, a list of 12 entries shows as (10).
            shuffleCount.setText("(" + size + ")");
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.music_item_sort_by) {
                // Sort dialogs open only when ClickUtil.canClick allows it, and each set id has
                // its own dialog, with PlaylistSortDialog2 for id -6. Other ids do nothing.
                if (ClickUtil.canClick()) {
                    if (setId == -5) {
                        AlbumSortDialog.newInstance().show(getHostFragmentManager(), null);
                        return;
                    }
                    if (setId == -4) {
                        ArtistSortDialog.newInstance().show(getHostFragmentManager(), null);
                        return;
                    }
                    if (setId == -8) {
                        GenreSortDialog.newInstance().show(getHostFragmentManager(), null);
                        return;
                    }
                    if (setId == -6) {
                        PlaylistSortDialog2.newInstance().show(getHostFragmentManager(), null);
                        return;
                    }
                }

            } else if (v.getId() == R.id.music_item_select_all) {
                // Opens the edit screen for the whole list with no set preselected and an offset
                // of 0.
                ActivityMusicSetEdit.start(activity, setId, adapter.musicSets, null, 0);
            }
        }
    }

    private class MusicSetViewHolder extends BaseRecyclerAdapter.BaseViewHolder implements View.OnClickListener, View.OnLongClickListener {
        MusicSet musicSet;
        ImageView menuButton;
        TextView titleView;
        TextView artistView;
        ImageView albumArt;
        TextView descView;

        public MusicSetViewHolder(View itemView) {
            super(itemView);
            albumArt = itemView.findViewById(R.id.music_item_album);
            menuButton = itemView.findViewById(R.id.music_item_menu);
            titleView = itemView.findViewById(R.id.music_item_title);
            artistView = itemView.findViewById(R.id.music_item_artist);
            descView = itemView.findViewById(R.id.music_item_des);
            itemView.setOnClickListener(this);
            menuButton.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            // Rows for id -5 trim the second line in the middle; all other rows trim it at the
            // end.
            if (setId == -5) {
                artistView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            } else {
                artistView.setEllipsize(TextUtils.TruncateAt.END);
            }
        }

        public void bind(MusicSet musicSet, boolean isGrid) {
            this.musicSet = musicSet;

            int defRes;
            // Entries with id -6 store a path as their name. The title is its last segment, so
            // /storage/emulated/0/Music shows as Music, and the default art depends on the storage
            // type found from that path.
            if (musicSet.getId() == -6) {
                defRes = DefaultArtProvider.getFolderArtRes(FileUtils.getStorageType(musicSet.getName()));
                titleView.setText(new File(musicSet.getName()).getName());
            } else {
                defRes = DefaultArtProvider.getDefaultArt(musicSet.getId(), isGrid);
                titleView.setText(musicSet.getName());
            }

            ImageLoader.loadMusicSetImage(albumArt, musicSet, defRes);

            // For ids -14 and -16, which open the hidden-folders and directory screens, the second
            // line and the menu button are passed true; the description is passed true for every
            // row and made visible again only for id -6 entries.
            boolean visible = (musicSet.getId() == -14 || musicSet.getId() == -16);
            ViewUtils.setGone(artistView, visible);
            ViewUtils.setGone(menuButton, visible);
            if (descView != null) {
                ViewUtils.setGone(descView, true);
            }
            // Entries with id -6 show the full path on the second line and the song count in the
            // description, when the layout has one.
            if (musicSet.getId() == -6) {
                artistView.setText(musicSet.getName());
                if (descView != null) {
                    descView.setText(MusicSetUtil.formatSongCount(musicSet.getMusicCount()));
                    descView.setVisibility(View.VISIBLE);
                }
            } else {
                artistView.setText(MusicSetUtil.getMusicSetTitle(musicSet));

            }
        }

        @Override
        public void onClick(View v) {
            // The menu button is checked before the row itself, so tapping it never opens the set.
            if (v == menuButton) {
                if (ClickUtil.canClick()) {
                    MusicSetMenuDialog.newInstance(musicSet).show(getHostFragmentManager(), null);
                }
                return;
            }
            if (musicSet.getId() == -14) {
                ActivityHiddenFolders.start(activity);
                return;
            }
            if (musicSet.getId() == -16) {
                ActivityMusicDirectory.start(activity);
                return;
            }
            // Saved before leaving so restoreScrollPosition can return here on the next load or
            // resume.
            saveScrollPosition();
            ActivityRelativeAlbum.startWithSet(activity, musicSet, false);
        }

        @Override
        public boolean onLongClick(View v) {
            // The hidden-folders and directory entries cannot be edited, and the long press is
            // consumed either way. The pressed view's top is passed on as the edit screen's
            // offset.
            if (musicSet.getId() != -14 && musicSet.getId() != -16) {
                ActivityMusicSetEdit.start(activity, setId, adapter.musicSets, musicSet, v.getTop());
            }
            return true;
        }

    }

    /**
     * Carries the result of one load from loadInBackground to onDataLoaded.
     */
    private static class ListData {
        List sets;
        int allSets;
        boolean ignoreArticles;
    }
}
