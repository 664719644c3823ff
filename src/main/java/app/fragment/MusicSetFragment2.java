/*
 * Lists the tracks of one music set in a RecyclerView, with optional leading rows (an album header
 * or a play, shuffle and sort bar) and native ad rows placed by AdRowMapper. initView reads the
 * set from the arguments, builds the empty view, layout manager, adapter, drag support and index
 * bar, and then starts a load. loadInBackground queries the database, and onDataLoaded hands the
 * list to the adapter and index controller. Adapter positions include leading and ad rows, so item
 * lookups go through adRowMapper.toDataPosition and selection goes through toDisplayPosition.
 * Track changes, sort events and playlist updates move the highlight or reload the list.
 */
package app.fragment;

import android.content.res.ColorStateList;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ui.base.BaseFragment;

import com.prisario.music.activity.ActivityEdit;
import com.prisario.music.activity.ActivityMusicSelect;
import com.prisario.music.activity.ActivityTheme;
import com.prisario.music.activity.ActivityThemeEdit;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.activity.ScanMusicActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.AlbumHeaderView;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.PlayStateView;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.prisario.music.view.index.RecyclerIndexController;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.lb.library.AndroidUtil;
import com.lb.library.CollectionUtil;

import adapter.FastScroller;

import image.ImageLoader;

import skin.Theme;
import theme.ThemeManager;

import helper.EmptyViewHelper;

import res.DrawableUtils;

import util.ClickUtil;
import util.ColorUtil;
import util.DebugConfig;
import util.DensityUtil;
import util.MainHandler;
import util.ResUtil;
import util.ViewUtils;

import app.dialog.MusicDetailDialog2;
import app.dialog.SortMenuDialog;

import media.music.musicplayer.mp3player.R;

import data.MusicDatabase;

import app.common.AdRowMapper;
import app.common.MusicPreferences;
import app.common.MusicSetUtil;
import common.TextStyleUtils;

import sort.SortHelper;

import executor.ThreadPool;

import player.MusicUtil;
import player.PlayerManager;
import player.QualityFlagSetting;

import drag.DragItem;
import drag.DragMoveListener;
import drag.DragSortHelper;
import recycler.ItemSpaceDecoration;
import recycler.ScrollPositionUtil;

import event.PlaylistUpdateEvent;
import event.SortChangeEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 音乐集合列表
 */
public class MusicSetFragment2 extends BaseFragment {
    /**
     * 音乐集合
     */
    public MusicSet musicSet;
    /**
     * 列表
     */
    private MusicRecyclerView recyclerView;
    /**
     * 空视图
     */
    private EmptyViewHelper emptyView;
    /**
     * 适配器
     */
    private MusicAdapter adapter;
    /**
     * 索引助手
     */
    private RecyclerIndexController indexHelper;

    /**
     * 定位View
     */
    private RecyclerLocationView locationView;

    /**
     * Created only for the -4 set in initView. When present it fills adapter position 0, and its
     * data comes from the album detail read in loadInBackground.
     */
    private AlbumHeaderView albumHeader;

    /**
     * Set once a load has been applied. Until then checkIgnoreArticles does nothing, so a resume
     * before the first load never triggers a reload.
     */
    private boolean dataChanged;
    /**
     * The ignore-leading-articles preference as it stood when the shown list was loaded. It is
     * compared on resume to detect a changed setting.
     */
    private boolean ignoreArticles;

    /**
     * Maps between adapter positions and list indices around leading rows and ad rows. Every row
     * count, view type and item lookup in the adapter goes through it.
     */
    private AdRowMapper adRowMapper;

    /**
     * Stores the set under the "set" key, which getMusicSetArgument reads back, so both keys must
     * stay the same.
     */
    public static MusicSetFragment2 newInstance(MusicSet musicSet) {
        MusicSetFragment2 fragment = new MusicSetFragment2();
        Bundle bundle = new Bundle();
        bundle.putParcelable("set", musicSet);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Falls back to the set from MusicSetUtil.songsSet when there are no arguments or no set in
     * them.
     */
    private MusicSet getMusicSetArgument() {
        Bundle bundle = getArguments();
        MusicSet set = bundle != null ? (MusicSet) bundle.getParcelable("set") : null;
        return set != null ? set : MusicSetUtil.songsSet(activity);
    }

    /**
     * Reloads only when a load has been applied, the set is sorted by title or artist, and the
     * preference now differs from the value captured at load time. Other sort orders skip the
     * check.
     */
    private void checkIgnoreArticles() {
        if (dataChanged && musicSet != null) {
            String sortStyle = MusicPreferences.getInstance().getSortStyle(musicSet.getId());
            if ("title".equals(sortStyle) || "artist".equals(sortStyle)) {
                if (MusicPreferences.getInstance().getBoolean("ignore_leading_articles", false) != ignoreArticles) {
                    reloadData();
                }
            }
        }
    }

    private int titleColor;
    private int artistColor;

    /**
     * Only the -1 set switches layouts. In grid mode it uses two columns, where leading rows and
     * ad rows span both columns and each track takes one; for example, with a leading row at 0 and
     * an ad at 7, positions 0 and 7 get span 2 and the rest get span 1. Every other set gets a
     * vertical list on the first call and keeps it afterwards.
     */
    private void updateLayoutManager(boolean grid) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        boolean hadManager = layoutManager != null;
        boolean changeManager = false;
        if (musicSet.getId() == -1) {
            if (grid) {
                GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 2);
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        if (adRowMapper.isInLeadingAds(position) || adRowMapper.isAdPosition(position)) {
                            return 2;
                        }
                        return 1;
                    }
                });
                recyclerView.setLayoutManager(gridLayoutManager);
            } else {
                recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
            }
            changeManager = true;
        } else if (!hadManager) {
            recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        }

        // only an existing layout manager that was replaced needs the index bar to follow
        if (hadManager && changeManager) {
            indexHelper.refresh();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_recyclerview;
    }

    /**
     * Both keys build a colour state list whose normal colour is the theme's text colour (or its
     * secondary text colour) and whose selected colour is the theme colour; setSelectedState
     * switches between them. Returning true marks the key as handled even when the view is not a
     * TextView.
     */
    @Override
    public boolean applyThemeToView(Theme theme, Object key, View view) {
        if ("itemSelectColor".equals(key)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(ColorUtil.createColorStateList(theme.getTextColor(), theme.getColor()));
            }
            return true;
        }
        if ("itemSelectExtraColor".equals(key)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(ColorUtil.createColorStateList(theme.getSecondaryTextColor(), theme.getColor()));
            }
            return true;
        }
        return super.applyThemeToView(theme, key, view);
    }

    @Override
    protected void initView(View contentView, LayoutInflater inflater, Bundle savedInstanceState) {
        // The set must be read first, because every later step branches on its id.
        musicSet = getMusicSetArgument();
        adRowMapper = new AdRowMapper(activity, musicSet.getId() != -1);
        // Ads are enabled only for the -1 set, and only outside the two theme screens.
        adRowMapper.setAdsEnabled(musicSet.getId() == -1 && !(activity instanceof ActivityTheme) && !(activity instanceof ActivityThemeEdit));
        titleColor = ((BaseActivity) activity).getResources().getColor(R.color.item_title_color);
        artistColor = ((BaseActivity) activity).getResources().getColor(R.color.item_artist_color);
        recyclerView = (MusicRecyclerView) contentView.findViewById(R.id.recyclerview);
        recyclerView.addItemDecoration(new ItemSpaceDecoration().setSpace(
                DensityUtil.dp2px(activity, 24)
        ));
        emptyView = new EmptyViewHelper(recyclerView, (ViewStub) contentView.findViewById(R.id.layout_list_empty));
        // Sets with a positive id, and the -1 and -3 sets, get an empty-view button. For -1 and -3
        // it starts a rescan; for positive ids it opens ActivityMusicSelect for this set. Other
        // negative ids show no button.
        if (musicSet.getId() > 0 || musicSet.getId() == -1 || musicSet.getId() == -3) {
            if (musicSet.getId() == -1 || musicSet.getId() == -3) {
                emptyView.setIconVisible(true);
                emptyView.setButtonText(((BaseActivity) activity).getString(R.string.rescan_library));
                emptyView.setIcon(((BaseActivity) activity).getDrawable(R.drawable.vector_scan));
            }
            emptyView.setButtonVisible(true);
            emptyView.setOnButtonClickListener(v -> {
                if (musicSet.getId() == -1 || musicSet.getId() == -3) {
                    ScanMusicActivity.start(activity, true);
                } else {
                    ActivityMusicSelect.start(activity, musicSet);
                }
            });
        }
        // The empty view stays in its loading state until onDataLoaded applies a result.
        emptyView.setLoading(true);
        // The base class's nightMode flag chooses grid or list here, and onLayoutModeChanged
        // repeats this choice on later changes.
        updateLayoutManager(nightMode);
        recyclerView.setHasFixedSize(true);
        adapter = new MusicAdapter(inflater);
        // Negative-id sets use stable ids, which getItemId makes equal to the adapter position.
        adapter.setHasStableIds(musicSet.getId() < 0);
        recyclerView.setAdapter(adapter);
        // Drag sorting is attached only for sets with a positive id, and isDragEnabled allows
        // every position.
        if (musicSet.getId() > 0) {
            new ItemTouchHelper(new DragSortHelper(new DragSortHelper.DragEnabledCallback() {
                @Override
                public boolean isDragEnabled(int position) {
                    return true;
                }
            })).attachToRecyclerView(recyclerView);
        }
        RecyclerIndexBar indexBar = contentView.findViewById(R.id.recyclerview_index);
        indexHelper = new RecyclerIndexController(recyclerView, indexBar);
        // The location view is looked up in the activity, not in this fragment's layout, so it may
        // be null; every later use checks for that.
        locationView = (RecyclerLocationView) ((BaseActivity) activity).findViewById(R.id.recyclerview_location);
        // The -4 set reserves two leading rows (album header at 0, header bar at 1). Sets -1, -5,
        // -6 and -8 reserve one header bar row. Other sets have no leading rows.
        if (musicSet.getId() == -4) {
            adRowMapper.setLeadingAdCount(2);
            albumHeader = new AlbumHeaderView((BaseActivity) activity);
        } else if (musicSet.getId() == -1 || musicSet.getId() == -6 || musicSet.getId() == -8 || musicSet.getId() == -5) {
            adRowMapper.setLeadingAdCount(1);
        }
        // Runs before any data arrives, so the location view starts at the adapter's initial
        // selection of -1.
        updateLocationView();
        refreshList();
    }

    public void refreshList() {
        reloadData();
    }

    /**
     * Applies the result only when MusicUtil.shouldSkipUpdate returns false for this set and list
     * size. Otherwise the previous list, the loading state and the flags are left as they were.
     */
    @Override
    protected void onDataLoaded(Object params, Object result) {
        LoadResult loadResult = (LoadResult) result;
        boolean changed = MusicUtil.shouldSkipUpdate(musicSet, CollectionUtil.size(loadResult.list));
        if (!changed) {
            emptyView.setLoading(false);
            ignoreArticles = loadResult.ignoreArticles;
            dataChanged = true;
            if (adapter != null) {
                adapter.setItems(loadResult.list);
                musicSet.setMusicCount(loadResult.count);
                refreshAdapter();
                if (albumHeader != null) {
                    albumHeader.setData(loadResult.albumData);
                }
            }
        }
    }

    /**
     * Looks up the playing track in the new list first, so the highlight follows the track even if
     * its index moved. The empty check counts rows through adRowMapper.getDisplayCount rather than
     * the raw list size.
     */
    private void refreshAdapter() {
        adapter.updateSelection(PlayerManager.getInstance().getCurrentMusic());
        if (adapter.getItemCount() == 0) {
            emptyView.showEmpty();
        } else {
            emptyView.hideEmpty();
        }
        indexHelper.setAdRowMapper(adRowMapper);
        indexHelper.setData(musicSet.getId(), adapter.items);
    }

    /**
     * Saves the scroll offset before the layout manager is swapped and restores it afterwards, so
     * the list keeps its place.
     */
    @Override
    protected void onLayoutModeChanged(boolean night) {
        super.onLayoutModeChanged(night);
        Point point = ScrollPositionUtil.savePosition(recyclerView);
        updateLayoutManager(night);
        ScrollPositionUtil.restorePosition(recyclerView, point);
    }

    /**
     * Gathers the list, its size, the album detail (for the -4 set only) and the article
     * preference into one result object for onDataLoaded.
     */
    @Override
    protected LoadResult loadInBackground(Object params) {
        LoadResult result = new LoadResult();
        ArrayList<Music> list = MusicDatabase.getInstance().getMusicList(musicSet);
        result.count = list.size();
        result.list = list;
        if (musicSet.getId() == -4) {
            result.albumData = MusicDatabase.getInstance().getAlbumDetail(musicSet.getName());
        }
        result.ignoreArticles = MusicPreferences.getInstance().getBoolean("ignore_leading_articles", false);
        return result;
    }

    /**
     * Each call re-attaches the location view to this list and allows it to show. The floating
     * button is attached with null arguments.
     */
    @Override
    public void attachFloatingViews(CustomFloatingActionButton floatingActionButton, RecyclerLocationView locationTextView) {
        if (DebugConfig.DEBUG) {
            Log.e("FragmentMusic", "resetFloatingViewState");
        }
        if (locationTextView != null) {
            updateLocationView();
            locationTextView.setAllowShown(true);
        }
        if (floatingActionButton != null) {
            floatingActionButton.attach(null, null);
        }
    }

    /**
     * Rebinding every row makes onBindViewHolder reapply the theme to each visible holder.
     */
    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Releases the ad containers, the index controller and the location view before the base class
     * tears down the view.
     */
    @Override
    public void onDestroyView() {
        adRowMapper.destroyAdContainers();
        indexHelper.release();
        releaseLocationView();
        super.onDestroyView();
    }

    /**
     * The highlight updates at once. For sets -2 and -11, or when sorted by play count, a reload
     * is posted 500 ms later on the list view, and only while the list view exists.
     */
    @Override
    public void onMusicChanged(Music music) {
        adapter.updateSelection(music);
        // some sets and the play count order change while music plays, so they are reloaded
        if (musicSet.getId() == -2 || musicSet.getId() == -11 ||
                (adapter != null && "count".equals(adapter.sortKey))) {
            if (recyclerView != null) {
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reloadData();
                    }
                }, 500L);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        checkIgnoreArticles();
    }

    /**
     * A sort change for this set only refreshes the sort key and the index bar data, without
     * reloading. A playlist update reloads the whole list.
     */
    @Override
    public void onEvent(Object object) {
        super.onEvent(object);
        if (object instanceof SortChangeEvent) {
            int sortId = ((SortChangeEvent) object).getSetId();
            if (sortId == musicSet.getId()) {
                adapter.sortKey = MusicPreferences.getInstance().getSortStyle(sortId);
                indexHelper.setData(musicSet.getId(), adapter.items);
            }
        } else if (object instanceof PlaylistUpdateEvent) {
            refreshList();
        }
    }

    /**
     * Carries the results of one load to onDataLoaded. count holds the list size, and albumData is
     * filled only for the -4 set.
     */
    private class LoadResult {
        int count;
        List list;
        boolean ignoreArticles;
        ArrayList albumData;
        int position = -1;
    }

    /**
     * Rows are leading rows, track rows and ad rows, all positioned by adRowMapper.
     * selectedPosition is a display position, not a list index, and -1 means no row is
     * highlighted. orderChanged records a drag until saveOrder stores it.
     */
    private class MusicAdapter extends FastScroller implements DragMoveListener {
        private List items;
        private int songCount;
        private int selectedPosition = -1;
        private int lastPosition = -1;
        private String sortKey;
        private boolean orderChanged;
        private LayoutInflater inflater;

        public MusicAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        /**
         * Moves outside the row count are ignored. When the highlighted row takes part in a swap,
         * the highlight moves with it. For example, with row 3 selected, moving 3 to 4 sets the
         * selection to 4, and moving 4 to 3 also sets it to 4.
         */
        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            if (items != null && fromPosition > -1 && fromPosition < getItemCount() && toPosition > -1 &&
                    toPosition < getItemCount()) {
                if (selectedPosition == fromPosition) {
                    selectedPosition = toPosition;
                } else if (selectedPosition == toPosition) {
                    selectedPosition = fromPosition;
                }
                Collections.swap(items, fromPosition, toPosition);
                orderChanged = true;
            }
        }

        /**
         * Album header rows (type 1) use album_recycler_height. Every other type uses
         * item_recycler_height plus one.
         */
        @Override
        protected int getSpanSize(int viewType) {
            if (viewType == 1) {
                return ResUtil.getDimension(activity, R.dimen.album_recycler_height);
            }
            return ResUtil.getDimension(activity, R.dimen.item_recycler_height) + 1;
        }

        @Override
        public int getItemCount() {
            return adRowMapper.getDisplayCount(CollectionUtil.size(items));
        }

        /**
         * Negative-id sets use the adapter position as the id, which matches setHasStableIds in
         * initView. Other sets use the base class's id.
         */
        @Override
        public long getItemId(int position) {
            if (musicSet.getId() < 0) {
                return position;
            }
            return super.getItemId(position);
        }

        /**
         * View types are 1 for the album header, 4 for the header bar, 5000 for an ad row and 2
         * for a track. Only position 0 can be the album header, and only when albumHeader exists.
         */
        @Override
        public int getItemViewType(int position) {
            if (adRowMapper.isInLeadingAds(position)) {
                if (position == 0 && albumHeader != null) {
                    return 1;
                }
                return 4;
            }
            // native ad row
            if (adRowMapper.isAdPosition(position)) {
                return 5000;
            }
            return 2;
        }

        /**
         * An "update" payload on a track row only switches its selected state, without a full
         * rebind. Every other case goes through the base class.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
            if (payloads.contains("update")) {
                if (holder.getItemViewType() == 2) {
                    ((MusicHolder) holder).setSelectedState(selectedPosition == position);
                    return;
                }
            }
            super.onBindViewHolder(holder, position, payloads);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1) {
                // The album header row reuses the view held by albumHeader instead of inflating a
                // new one.
                return new PlaceholderHolder(albumHeader.getView());
            }
            if (viewType == 5000) {
                return new AdRowMapper.NativeAdViewHolder(adRowMapper.createNativeAdContainer(R.layout.layout_native_banner_item));
            }
            if (viewType == 4) {
                return new HeaderHolder(inflater.inflate(R.layout.fragment_music_item_random, parent, false));
            }
            return new MusicHolder(inflater.inflate(R.layout.fragment_music_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Header and ad rows return early because they hold no track. Track rows map back to
            // list indices through toDataPosition.
            if (holder.getItemViewType() == 1) {
                return;
            }
            if (holder.getItemViewType() == 5000) {
                ((AdRowMapper.NativeAdViewHolder) holder).updateAdStyle(ThemeManager.getInstance().getTheme());
                return;
            }
            if (holder.getItemViewType() == 4) {
                ((HeaderHolder) holder).updateCount(songCount);
                return;
            }
            Music music = (Music) items.get(adRowMapper.toDataPosition(position));
            ((MusicHolder) holder).bind(music, position == selectedPosition);
        }

        /**
         * Copies the list so the background database write is not affected by later drags. It then
         * posts a PlaylistUpdateEvent, which this fragment's onEvent handles by reloading.
         */
        public void saveOrder() {
            if (orderChanged) {
                orderChanged = false;
                SortHelper.notifySortChanged(musicSet.getId());
                List list = new ArrayList(items);
                int sortId = musicSet.getId();
                ThreadPool.getExecutor().execute(() -> {
                    MusicDatabase.getInstance().updateMusicSort(list, sortId);
                    PlayerManager.getInstance().postEvent(new PlaylistUpdateEvent(1));
                });
            }
        }

        /**
         * Also resets the header count and rereads the sort key, so each row's extra text matches
         * the current order on its next bind.
         */
        public void setItems(List items) {
            this.items = items;
            this.songCount = CollectionUtil.size(items);
            this.sortKey = MusicPreferences.getInstance().getSortStyle(musicSet.getId());
            notifyDataSetChanged();
        }

        /**
         * Stores the new position at once but posts the notifications to the list view, refreshing
         * the old and new rows with the "update" payload. The range checks run at post time, so -1
         * or out-of-range rows are skipped.
         */
        public void setSelectedPosition(int position) {
            final int previous = selectedPosition;
            selectedPosition = position;
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (position != previous && previous >= 0 && previous < getItemCount()) {
                        notifyItemChanged(previous, "update");
                    }
                    if (position >= 0 && position < getItemCount()) {
                        notifyItemChanged(position, "update");
                    }
                }
            });
        }

        void updateSelection(Music music) {
            // A missing track or an empty list gives -1. Any result is then converted to a display
            // position before it is used for the highlight and the location view.
            int position = CollectionUtil.size(items) == 0 ? -1 : items.indexOf(music);
            int adjustedPosition = adRowMapper.toDisplayPosition(position);
            setSelectedPosition(adjustedPosition);
            if (locationView != null) {
                locationView.setPosition(adjustedPosition);
            }
        }
    }

    /**
     * Long-press editing is wired only for negative-id sets, and drag sorting only for positive
     * ids, so the two gestures never apply to the same row.
     */
    private class MusicHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DragItem, View.OnLongClickListener {
        ImageView imageView;
        ImageView menuView;
        TextView titleView;
        TextView artistView;

        TextView sizeView;
        ImageView qualityView;
        PlayStateView playStateView;
        Music music;

        public MusicHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.music_item_image);
            menuView = itemView.findViewById(R.id.music_item_menu);
            titleView = itemView.findViewById(R.id.music_item_title);
            artistView = itemView.findViewById(R.id.music_item_artist);
            sizeView = itemView.findViewById(R.id.music_item_size);
            sizeView.setCompoundDrawablePadding(DensityUtil.dp2px(itemView.getContext(), 2));
            qualityView = itemView.findViewById(R.id.music_item_quality_flag);
            playStateView = itemView.findViewById(R.id.music_item_state);
            TextStyleUtils.applyTextStyle(titleView, artistView);
            itemView.setOnClickListener(this);
            menuView.setOnClickListener(this);
            if (musicSet.getId() < 0) {
                itemView.setOnLongClickListener(this);
            }
            ThemeManager.getInstance().registerView(itemView);
        }

        @Override
        public void onDragStart() {
            itemView.setAlpha(0.8f);
        }

        /**
         * After a drag ends, the row's alpha is restored and the adapter saves the new order if
         * one was recorded.
         */
        @Override
        public void onDragEnd() {
            itemView.setAlpha(1f);
            adapter.saveOrder();
        }

        public void bind(Music music, boolean selected) {
            if (selected) {
                // While a theme is being edited, the selected row gets the edited theme, and the
                // play-state colour is taken from that theme 50 ms later.
                if (activity instanceof ActivityThemeEdit) {
                    ThemeManager.getInstance().applyTheme(itemView, ((ActivityThemeEdit) activity).getEditTheme(), MusicSetFragment2.this);
                    MainHandler.getInstance().postDelayed(() -> {
                        playStateView.setColor((((ActivityThemeEdit) getOuterFragment().activity).getEditTheme()).getColor());
                    }, 50);
                } else {
                    ThemeManager.getInstance().applyCurrentTheme(itemView, MusicSetFragment2.this);
                }
            } else {
                ThemeManager.getInstance().applyCurrentTheme(itemView, MusicSetFragment2.this);
            }
            // The extra text follows the sort key: size, date added, duration, date modified or
            // play count. Play count also shows an icon, and any other key hides the text.
            if ("size".equals(adapter.sortKey)) {
                sizeView.setVisibility(View.VISIBLE);
                sizeView.setText(MusicUtil.formatSize(sizeView.getContext(), music.getSize()));
                sizeView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            } else if ("date".equals(adapter.sortKey)) {
                sizeView.setText(MusicUtil.formatDate(music.getDateAdded()));
                sizeView.setVisibility(View.VISIBLE);
                sizeView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            } else if ("duration".equals(adapter.sortKey)) {
                sizeView.setText(MusicUtil.formatDuration(music.getDuration()));
                sizeView.setVisibility(View.VISIBLE);
                sizeView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            } else if ("date_modified".equals(adapter.sortKey)) {
                sizeView.setVisibility(View.VISIBLE);
                sizeView.setText(MusicUtil.formatDate(music.getDateModified()));
                sizeView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            } else if ("count".equals(adapter.sortKey)) {
                sizeView.setVisibility(View.VISIBLE);
                sizeView.setText(String.valueOf(music.getPlayCount()));
                Drawable drawable = DrawableUtils.getDrawable(sizeView.getContext(), R.drawable.vector_play_count_icon);
                sizeView.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
            } else {
                sizeView.setVisibility(View.GONE);
                sizeView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            }
            this.music = music;
            titleView.setText(music.getTitle());
            artistView.setText(music.getArtist());
            ImageLoader.loadMusicCover(imageView, music);
            // A zero flag hides the quality icon. Any other value is used as a drawable resource
            // id.
            int quality = MusicUtil.getQualityFlag(music);
            boolean visible = QualityFlagSetting.isEnabled() && quality != 0;
            ViewUtils.setHidden(qualityView, !visible);
            if (visible) {
                qualityView.setImageResource(quality);
            }
            setSelectedState(selected);
        }

        public void setSelectedState(boolean selected) {
            titleView.setSelected(selected);
            artistView.setSelected(selected);
            sizeView.setSelected(selected);
            // For play-count sorting, the icon tint is copied from the current text colour, so the
            // icon follows the selected or normal colour.
            if ("count".equals(adapter.sortKey)) {
                TextViewCompat.setCompoundDrawableTintList(sizeView, ColorStateList.valueOf(sizeView.getCurrentTextColor()));
            }
            ViewUtils.setHidden(playStateView, !selected);
        }

        @Override
        public void onClick(View v) {
            if (v == menuView) {
                if (ClickUtil.canClick()) {
                    MusicDetailDialog2.newInstance(music, musicSet).show(getHostFragmentManager(), null);
                }
            } else {
                // Plays the set starting from this track using a copy of the list. If
                // adapter.lastPosition is not -1, that index is removed first. The track-click
                // preference selects mode 1 and opens the player screen; otherwise mode 2 is used
                // without opening it.
                List list = new ArrayList<>(adapter.items);
                if (adapter.lastPosition != -1) {
                    list.remove(adapter.lastPosition);
                }
                if (MusicPreferences.getInstance().isTrackClickOperation()) {
                    PlayerManager.getInstance().playList(musicSet, list, music, 1);
                    AndroidUtil.start(activity, MusicPlayActivity.class);
                } else {
                    PlayerManager.getInstance().playList(musicSet, list, music, 2);
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Passes the row's top offset to the edit screen.
            ActivityEdit.start(activity, musicSet, music, v.getTop());
            return true;
        }

        /**
         * Used by the delayed theme-colour task in bind to reach the fragment's activity.
         */
        private MusicSetFragment2 getOuterFragment() {
            return MusicSetFragment2.this;
        }
    }

    private class PlaceholderHolder extends RecyclerView.ViewHolder {
        PlaceholderHolder(View itemView) {
            super(itemView);
        }
    }

    private class HeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView countView;
        ImageView sortButton;
        ImageView selectAllButton;
        ImageView shuffleButton;
        View playAllButton;

        public HeaderHolder(View itemView) {
            super(itemView);
            countView = itemView.findViewById(R.id.count_text);
            sortButton = itemView.findViewById(R.id.music_item_sort);
            sortButton.setOnClickListener(this);
            selectAllButton = itemView.findViewById(R.id.music_item_select_all);
            selectAllButton.setOnClickListener(this);
            shuffleButton = itemView.findViewById(R.id.music_item_shuffle);
            shuffleButton.setOnClickListener(this);
            playAllButton = itemView.findViewById(R.id.play_all);
            playAllButton.setOnClickListener(this);
        }

        /**
         * Reapplies the theme on each bind. The count is shown in parentheses, for example 12
         * tracks gives "(12)".
         */
        public void updateCount(int count) {
            if (activity instanceof ActivityThemeEdit) {
                ThemeManager.getInstance().applyTheme(itemView, ((ActivityThemeEdit) activity).getEditTheme(), null);
            } else {
                ThemeManager.getInstance().applyCurrentTheme(itemView, null);
            }
            countView.setText("(" + count + ")");
        }

        @Override
        public void onClick(View v) {
            if (v == sortButton) {
                if (ClickUtil.canClick()) {
                    SortMenuDialog.newInstance(musicSet).show(((BaseActivity) activity).getSupportFragmentManager(), null);
                }
            } else if (v == selectAllButton) {
                ActivityEdit.start(activity, musicSet, null, 0);
            } else if (v == shuffleButton) {
                // Shuffle and play all do nothing when the list is empty. Play all starts at index
                // 0.
                if (CollectionUtil.size(adapter.items) > 0) {
                    PlayerManager.getInstance().playShuffle(musicSet, new ArrayList<>(adapter.items));
                }
            } else if (v == playAllButton) {
                if (CollectionUtil.size(adapter.items) > 0) {
                    PlayerManager.getInstance().playAll(adapter.items, 0);
                }
            }
        }
    }

    /**
     * Reads adapter.selectedPosition, so it must run after initView has created the adapter.
     */
    public void updateLocationView() {
        if (locationView != null) {
            locationView.attach(recyclerView);
            locationView.setPosition(adapter.selectedPosition);
        }
    }

    public void releaseLocationView() {
        if (locationView != null) {
            locationView.detach(recyclerView);
        }
    }

    /**
     * Returns the adapter's own list rather than a copy, or null before initView has created the
     * adapter.
     */
    public List getAdapterItems() {
        return adapter != null ? adapter.items : null;
    }
}
