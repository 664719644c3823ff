/*
 * Shows the player's queue as a list the user can reorder by dragging and shorten by swiping,
 * under a collapsing header with an "n/size" counter and save, shuffle and clear actions.
 * `refreshQueue` pulls `PlayerManager`'s queue into `QueueAdapter`. Every local edit (a swap or a
 * removal) is applied to the adapter's list and then repeated on `PlayerManager`, so positions in
 * both stay aligned. `MusicListChangedEvent` brings the list back through `refreshQueue` and
 * `onMusicChanged`. `initView` must have run first, because those methods use the adapter, layout
 * manager and header views it creates.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ui.base.BaseFragment;
import app.common.ClickFeedback;
import app.common.ListScrollHelper;
import app.common.ToolbarStyler;
import app.dialog.CommonDialog;
import app.dialog.SongMenuDialog;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.prisario.music.view.recycle.WrapContentLinearLayoutManager;
import com.lb.library.CollectionUtil;

import task.TaskRunner;

import util.ClickUtil;
import util.DensityUtil;
import util.ResUtil;
import util.ScreenUtils;
import util.StatusBarUtil;
import util.ToastUtil;
import util.ViewUtils;

import app.dialog.binding.DialogBinding;

import util.MathUtils;

import theme.ThemeManager;

import app.ui.ViewVisibilityHelper;

import player.QualityFlagSetting;
import player.MusicUtil;
import player.PlayerManager;

import drag.DragItem;
import drag.DragMoveListener;
import drag.DragSortHelper;
import drag.DragSwipeListener;

import app.event.MusicListChangedEvent;

import java.util.Collections;
import java.util.List;

import media.music.musicplayer.mp3player.R;

public class PlayQueueFragment extends BaseFragment {
    /**
     * One-shot flag for the deferred jump to the playing row; it is cleared on the first non-null
     * `onMusicChanged`.
     */
    private boolean needsScroll = true;
    private View emptyView;
    private MusicRecyclerView recyclerView;
    private QueueAdapter adapter;
    private CollapsingToolbarLayout collapsingToolbar;
    protected Toolbar toolbar;
    private ItemTouchHelper touchHelper;
    private DragSortHelper dragHelper;
    /**
     * Set by `onItemMove` and consumed by the holder's `onDragEnd`, so a whole drag causes a
     * single full refresh instead of one per step.
     */
    private boolean orderChanged;
    private CoordinatorLayout coordinatorLayout;
    private TextView infoText;
    private View bannerLayout;
    private int currentIndex;
    private LinearLayoutManager layoutManager;
    private ListScrollHelper scrollHelper;

    public static PlayQueueFragment newInstance() {
        return new PlayQueueFragment();
    }

    /**
     * Also caches the current index in `currentIndex`. `Math.min` keeps the number from passing
     * the size. For example, index 2 of 10 shows "3/10", and index 5 with only 3 songs shows
     * "3/3".
     */
    private void updateQueueInfo() {
        int size = PlayerManager.getInstance().getQueueSize();
        currentIndex =  PlayerManager.getInstance().getCurrentIndex();
        String info = (Math.min(currentIndex + 1, size)) + "/" + size;
        infoText.setText(info);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_play_extra;
    }

    @Override
    protected void initView(View view, LayoutInflater inflater, Bundle savedInstanceState) {

        scrollHelper = new ListScrollHelper(activity);

        setHasOptionsMenu(true);

        StatusBarUtil.applyStatusBarHeight(view.findViewById(R.id.status_bar_space));
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> ((BaseActivity) activity).onBackPressed());
        toolbar.setTitleTextAppearance(getContext(), R.style.AppToolbarTitle);
        toolbar.setContentInsetStartWithNavigation(0);
        ToolbarStyler.applyStyle(toolbar);
        toolbar.setTitle(R.string.playing_queue_2);
        toolbar.inflateMenu(R.menu.menu_fragment_queue);
        // Only the save item does anything, but the listener returns true for every item, so all
        // clicks count as handled. An empty queue shows a toast instead of opening the playlist
        // picker.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.menu_save) {
                    if (PlayerManager.getInstance().getQueueSize() == 0) {
                        ToastUtil.show(activity, R.string.list_is_empty);
                    } else {
                        ActivityPlaylistSelect.startForMusicList(activity, PlayerManager.getInstance().getQueue(false), true);
                    }
                }
                return true;
            }
        });

        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinator_layout);
        collapsingToolbar = (CollapsingToolbarLayout) view.findViewById(R.id.collapsing_toolbar);
        emptyView = view.findViewById(R.id.layout_list_empty);
        recyclerView = (MusicRecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setEmptyView(emptyView);
        adapter = new QueueAdapter(inflater);

        // Auto-measure is turned off and the view is given a fixed size, so adapter changes do not
        // make the list re-measure itself.
        layoutManager = new WrapContentLinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        layoutManager.setAutoMeasureEnabled(false);

        recyclerView.setLayoutManager(layoutManager);
        // With no item animator, the frequent full rebinds and swipe removals redraw at once
        // without change animations.
        recyclerView.setItemAnimator(null);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        // Replays the queue's own songs as a new list, but only when the queue is not empty.
        view.findViewById(R.id.queue_shuffle).setOnClickListener(v -> {
            if (PlayerManager.getInstance().getQueueSize() == 0) {
                ToastUtil.show(activity, R.string.list_is_empty);
            } else {
                PlayerManager.getInstance().playList(null, PlayerManager.getInstance().getQueue(false));
            }
        });

        view.findViewById(R.id.queue_clear).setOnClickListener(v -> {
            if (PlayerManager.getInstance().getQueueSize() == 0) {
                ToastUtil.show(activity, R.string.list_is_empty);
            } else if (ClickUtil.canClick()) {
                MusicSet set = new MusicSet(-9);
                //删除所有歌曲的对话框
                CommonDialog dialog = CommonDialog.newInstanceWithBinding(4, new DialogBinding().setMusicSet(set));
                dialog.show(((BaseActivity) activity).getSupportFragmentManager(), null);
            }
        });

        infoText = (TextView) view.findViewById(R.id.queue_info);
        bannerLayout = view.findViewById(R.id.queue_banner_layout);

        // Long-press dragging is switched off in the helper. Drags start only through
        // `touchHelper.startDrag`, which is called from the row's long click and from touching the
        // drag handle.
        dragHelper = new DragSortHelper(null);
        dragHelper.setLongPressDragEnabled(false);
        dragHelper.setDragFlags(16);
        touchHelper = new ItemTouchHelper(dragHelper);
        touchHelper.attachToRecyclerView(recyclerView);

        // Fills the list and header once all views exist.
        refreshQueue();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onEvent(Object o) {
        super.onEvent(o);
        // Refreshes when the action is non-zero, or when this fragment is visible. A hidden
        // fragment ignores action-0 events, such as the one its own `onDragEnd` posts after a
        // reorder.
        if (o instanceof MusicListChangedEvent && (((MusicListChangedEvent) o).getAction() != 0 || !isHidden())) {
            runWhenReady(new TaskRunner.NamedTask("refreshList") {

                @Override
                public void run() {
                    refreshQueue();
                    onMusicChanged(PlayerManager.getInstance().getCurrentMusic());
                }
            }, true);
        }
    }

    @Override
    public void onMusicChanged(Music music) {
        // A null song changes nothing, and `needsScroll` stays armed.
        if (music == null) return;
        final int _currentIndex = PlayerManager.getInstance().getCurrentIndex();
        // A full rebind is needed because the playing highlight depends on each row's position
        // compared with the current index.
        adapter.notifyDataSetChanged();
        layoutManager.scrollToPosition(_currentIndex);
        updateQueueInfo();
        // only the first time a song is shown
        if (needsScroll) {
            needsScroll = false;
            // Posting waits until the layout pass requested above has run, so the jump works on
            // laid-out rows.
            recyclerView.post(() -> RecyclerLocationView.jumpTo(recyclerView, _currentIndex, false, false));
        }
    }

    @Override
    public void refreshQueue() {
        // `setItems` may keep the existing list if a swipe removal is still pending (see
        // `removedCount`).
        adapter.setItems(PlayerManager.getInstance().getQueue(false));
        boolean listEmpty = adapter.getItemCount() == 0;
        updateQueueInfo();
        // The header is the title height alone when the list is empty. Otherwise 72dp is added for
        // the expanded area. If the title resolved to 56dp, a non-empty queue would give 128dp.
        int height = ResUtil.getDimension(activity, R.dimen.common_title_height);
        if (!listEmpty) {
            height += DensityUtil.dp2px(activity, 72f);
        }
        ViewGroup.LayoutParams layoutParams = collapsingToolbar.getLayoutParams();
        // The layout params are reassigned only when the height really differs, which avoids a
        // needless layout request on every refresh.
        if (layoutParams.height != height) {
            layoutParams.height = height;
            collapsingToolbar.setLayoutParams(layoutParams);
        }
        collapsingToolbar.setTitleEnabled(!listEmpty);
        // The banner appears only for an empty queue, and the coordinator (list and header) only
        // for a non-empty one.
        ViewUtils.setVisible(bannerLayout, listEmpty);
        ViewVisibilityHelper.setVisible(coordinatorLayout, !listEmpty);
    }

    /**
     * Holds the displayed songs and mirrors each drag swap and swipe removal onto `PlayerManager`.
     * The row colours and the view type are fixed once at construction.
     */
    private class QueueAdapter extends RecyclerView.Adapter implements DragMoveListener {
        private List items;
        private LayoutInflater inflater;
        private int playingColor;
        private int artistColor;
        private int titleColor;
        private int viewType;
        /**
         * Counts swipe removals whose list-changed refresh has not yet come back through
         * `setItems`.
         */
        private int removedCount;

        public QueueAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            playingColor = ThemeManager.getInstance().getTheme().getTint();
            titleColor = ((BaseActivity) activity).getResources().getColor(R.color.item_title_color);
            artistColor = ((BaseActivity) activity).getResources().getColor(R.color.item_artist_color);
            // The type is chosen once from orientation and returned for every row, and
            // `onCreateViewHolder` ignores it.
            viewType = ScreenUtils.isPortrait(activity) ? 1 : 2;
        }

        /**
         * True for 0 to count - 1. With an empty or null list, every position is rejected.
         */
        private boolean isValidPosition(int position) {
            return position < getItemCount() && position > -1;
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            if (items == null) {
                return;
            }
            // The two positions are swapped rather than the range between them being shifted. The
            // same swap goes to `PlayerManager`, and the counter is redrawn in case the playing
            // song changed place.
            if (isValidPosition(fromPosition) && isValidPosition(toPosition)) {
                orderChanged = true;
                Collections.swap(items, fromPosition, toPosition);
                PlayerManager.getInstance().moveItem(fromPosition, toPosition);
                updateQueueInfo();
            }
        }

        public void bindItem(QueueViewHolder holder, final int position) {
            final Music music = (Music) items.get(position);
            holder.music = music;
            holder.titleView.setText(music.getTitle());
            holder.artistView.setText(music.getArtist());
            holder.timeView.setText(MusicUtil.formatTime(music.getDuration()));
            holder.favoriteButton.setSelected(music.isFavorite());
            int flagId = MusicUtil.getQualityFlag(music);
            // The flag shows only when the setting is on and `getQualityFlag` returned a non-zero
            // resource. Otherwise the flag view is gone.
            final boolean showFlag = QualityFlagSetting.isEnabled() && flagId != 0;
            ViewUtils.setGone(holder.qualityFlag, !showFlag);
            if (showFlag) {
                holder.qualityFlag.setImageResource(flagId);
            }

            // Only the row whose position equals the player's current index is tinted. It shows
            // the favourite button in place of the duration, and every other row shows the
            // reverse.
            boolean isPlaying = position == PlayerManager.getInstance().getCurrentIndex();
            if (isPlaying) {
                holder.titleView.setTextColor(playingColor);
                holder.artistView.setTextColor(playingColor);
                holder.favoriteButton.setVisibility(View.VISIBLE);
                holder.timeView.setVisibility(View.GONE);
            } else {
                holder.titleView.setTextColor(titleColor);
                holder.artistView.setTextColor(artistColor);
                holder.favoriteButton.setVisibility(View.GONE);
                holder.timeView.setVisibility(View.VISIBLE);
            }

            // A drag fades the row to 0.8, so a recycled view must be reset to full opacity.
            holder.itemView.setAlpha(1.0f);
        }

        @Override
        public QueueViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View holderView = inflater.inflate(R.layout.music_play_fragment_list_item, parent, false);
            return new QueueViewHolder(holderView);
        }

        public void removeItem(int position) {
            // Out-of-range positions are ignored, and neither the list nor the player is touched.
            // Otherwise the row goes away locally first, and the removal is then sent to the
            // player.
            if (CollectionUtil.isOutOfRange(items, position)) {
                return;
            }
            items.remove(position);
            notifyItemRemoved(position);
            ++removedCount;
            PlayerManager.getInstance().removeAt(position);
        }

        public void setItems(List items) {
            // after a swipe removal only refresh the rows instead of replacing the list
            if (removedCount != 0 && CollectionUtil.size(this.items) == items.size()) {
                notifyItemRangeChanged(0, getItemCount(), "updateState");
            } else {
                this.items = items;
                notifyDataSetChanged();
            }
            // Decrements on every call while removals are pending, whichever branch ran, and never
            // goes below zero.
            if (removedCount > 0) {
                --removedCount;
            }
        }

        @Override
        public int getItemCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            return viewType;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((QueueViewHolder) holder, position);
        }
    }

    /**
     * One queue row. It is the drag and swipe target, it routes taps to play, menu or favourite,
     * and it draws the swipe-to-remove background.
     */
    private class QueueViewHolder extends RecyclerView.ViewHolder
            implements DragItem, View.OnClickListener, View.OnTouchListener, DragSwipeListener, View.OnLongClickListener {

        final View dragEndView;
        final View dragContentView;
        ImageView dragHandle;
        ImageView menuButton;
        ImageView favoriteButton;
        TextView titleView;
        TextView artistView;
        TextView timeView;
        ImageView qualityFlag;
        /**
         * In right-to-left layouts the row slides right when swiped; otherwise it slides left.
         */
        final boolean swipeToRight;
        Music music;
        int state = 0;
        /**
         * `RecyclerView` refuses data-change notifications while it is computing a layout. In that
         * case this task retries itself 100 ms later, and it removes any pending copy first so
         * only one retry is queued.
         */
        private Runnable refreshTask = new Runnable() {
            @Override
            public void run() {
                if (recyclerView.isComputingLayout()) {
                    recyclerView.removeCallbacks(this);
                    recyclerView.postDelayed(this, 100);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        };

        public QueueViewHolder(View view) {
            super(view);
            dragEndView = view.findViewById(R.id.music_item_drag_end);
            dragContentView = view.findViewById(R.id.music_item_drag_content);
            dragHandle = (ImageView) view.findViewById(R.id.music_item_drag);
            menuButton = (ImageView) view.findViewById(R.id.music_item_menu);
            favoriteButton = (ImageView) view.findViewById(R.id.music_item_favorite);
            titleView = (TextView) view.findViewById(R.id.music_item_title);
            artistView = (TextView) view.findViewById(R.id.music_item_artist);
            timeView = (TextView) view.findViewById(R.id.music_item_time);
            qualityFlag = (ImageView) view.findViewById(R.id.music_item_quality_flag);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            menuButton.setOnClickListener(this);
            favoriteButton.setOnClickListener(this);
            dragHandle.setOnTouchListener(this);
            swipeToRight = ResUtil.isRtl(activity);
            ThemeManager.getInstance().registerView(view);
        }

        @Override
        public void onDragEnd() {
            itemView.setAlpha(1f);
            itemView.setTranslationX(0);
            dragContentView.setTranslationX(0);
            ViewUtils.setWidth(dragEndView, 0);
            // The end view's colour is reset only if a swipe had moved it out of state 0.
            if (state != 0) {
                state = 0;
                dragEndView.setBackgroundColor(0x33000000);
            }
            // After any reorder, all rows are rebound, the counter is updated and a list-changed
            // event with action 0 is posted. The song playing keeps its place.
            if (orderChanged) {
                orderChanged = false;
                refreshTask.run();
                updateQueueInfo();
                PlayerManager.getInstance().postEvent(new MusicListChangedEvent(0, 0));
            }
        }

        @Override
        public void onSwiping(float x, float y) {
            // `x` is clamped to the row width in the allowed direction. The revealed end view
            // grows to the same distance.
            int width = dragContentView.getWidth();
            float transX = swipeToRight ? MathUtils.clamp(x, 0, width) : MathUtils.clamp(x, -width, 0);
            dragContentView.setTranslationX(transX);
            int absX = Math.abs((int) transX);
            ViewUtils.setWidth(dragEndView, absX);
            // state 2 once the swipe passes the removal threshold
            int newState = absX < width * dragHelper.getSwipeThreshold(this) ? 0 : 2;
            if (state != newState) {
                state = newState;
                // The colour changes only on state transitions, so continuous swiping does not
                // repaint it each frame.
                dragEndView.setBackgroundColor(newState == 2 ? 0xffff453a : 0x33000000);
                scrollHelper.refresh();
            }
        }

        @Override
        public void onSwiped(int direction) {
            // Removes the song at the row's current adapter position, which may have moved since
            // binding because of earlier edits.
            adapter.removeItem(getAdapterPosition());
        }

        @Override
        public void onDragStart() {
            itemView.setAlpha(0.8f);
        }

        @Override
        public void onClick(View v) {
            if (v == menuButton) {
                if (ClickUtil.canClick()) {
                    SongMenuDialog.newInstance(music).show(getHostFragmentManager(), null);
                }
            } else if (v == favoriteButton) {
                // The feedback animation plays only when `toggleFavorite` returns true.
                if (PlayerManager.getInstance().toggleFavorite(music)) {
                    ClickFeedback.getInstance().animate(v);
                }
            } else {
                // A tap anywhere else on the row plays the song at this row's current adapter
                // position.
                PlayerManager.getInstance().playAt(null, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            touchHelper.startDrag(this);
            return true;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Touching the drag handle starts a drag at once, without a long press, and the touch
            // is consumed. Later events in the gesture are left unhandled.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touchHelper.startDrag(this);
                return true;
            }
            return false;
        }
    }

    /**
     * Called by the location button of `QueueControlFragment` when this fragment is resumed. An
     * empty queue gives a toast instead of scrolling.
     */
    public void locateCurrent() {
        if (PlayerManager.getInstance().getQueueSize() == 0) {
            ToastUtil.show(activity, R.string.no_music_enqueue);
            return;
        }
        RecyclerLocationView.locate(recyclerView, PlayerManager.getInstance().getCurrentIndex(), false);
    }

}
