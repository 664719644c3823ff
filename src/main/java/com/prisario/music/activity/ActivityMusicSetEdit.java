/*
 * Shows a selectable list or grid of music sets and applies play, enqueue, add-to-playlist, share
 * or delete to the songs of the chosen sets. The static start method copies the sets into
 * ArgumentCache and passes the set id, the pre-selected set and a scroll offset as intent extras;
 * initView reads them back and builds the toolbar, adapter, index bar and empty view. Selection
 * lives in selectedSetList and is changed by the select-all toggle and the actions. Each action
 * resolves the songs on a pool thread, then returns to the UI thread before dispatching by button
 * id.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.prisario.music.view.index.RecyclerIndexController;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.lb.library.CollectionUtil;

import skin.Theme;

import helper.EmptyViewHelper;

import adapter.MusicSetEditAdapter;

import util.ArgumentCache;
import util.ClickUtil;
import util.ColorBrightnessUtil;
import util.ColorUtil;
import util.DensityUtil;
import util.DrawableUtil;
import util.StatusBarUtil;
import util.ToastUtil;
import util.ViewUtils;

import app.dialog.CommonDialog;

import app.dialog.binding.DialogBinding;

import java.util.ArrayList;
import java.util.List;

import media.music.musicplayer.mp3player.R;

import ui.ColorUtils;

import app.common.FileNameValidator;
import app.common.MusicPreferences;

import executor.ThreadPool;

import player.MusicUtil;
import player.PlayerManager;

import decoration.GridSpacingDecoration;

public class ActivityMusicSetEdit extends BaseActivity implements View.OnClickListener {

    /**
     * Stays -5 until initView reads the set id extra, which also falls back to -5; -6 forces list
     * mode and filters the launch list.
     */
    private int setId = -5;
    /**
     * Every set shown; filled from ArgumentCache in initView and written back in
     * onSaveInstanceState so a recreated activity sees the same sets.
     */
    private final ArrayList setList = new ArrayList<>();
    /**
     * Sets the user has ticked; passed to the adapter at construction, so changes here are
     * followed by notifyDataSetChanged.
     */
    private final ArrayList selectedSetList = new ArrayList<>();
    private MusicRecyclerView recyclerView;
    private MusicSetEditAdapter adapter;
    private Toolbar toolbar;
    private ImageView selectAllView;
    private EmptyViewHelper emptyStateHelper;
    private int topOffset;
    private RecyclerIndexController indexBarHelper;
    private LinearLayoutManager layoutManager;
    private RecyclerView.ItemDecoration itemDecoration;

    /**
     * Grid spacing is also applied as recycler padding, so outer edges match inner gaps: landscape
     * gets 16dp horizontal and 8dp vertical, portrait gets 2dp on both.
     */
    private void applyItemDecoration() {
        int space;
        int offset;
        if (isLandscape) {
            space = DensityUtil.dp2px(this, 16.0f);
            offset = DensityUtil.dp2px(this, 8.0f);
        } else {
            space = DensityUtil.dp2px(this, 2.0f);
            offset = DensityUtil.dp2px(this, 2.0f);
        }
        itemDecoration = new GridSpacingDecoration(space, offset);
        recyclerView.setPadding(space, offset, space, offset);
        recyclerView.addItemDecoration(itemDecoration);
    }

    /**
     * Refuses to open, with a toast, when there are no sets, either as given or after filtering.
     */
    public static void start(Context context, int setId, List setList, MusicSet selectedSet, int topOffset) {
        if (CollectionUtil.size(setList) == 0) {
            ToastUtil.show(context, R.string.playlist_is_empty);
            return;
        }
        // Works on a copy so that removals for id -6 never touch the caller's list.
        List list = new ArrayList(setList);
        if (setId == -6) {
            // remove(Object) drops only the first element equal to MusicSet(-14) or MusicSet(-16),
            // so equality of MusicSet decides what goes.
            list.remove(new MusicSet(-14));
            list.remove(new MusicSet(-16));
            if (CollectionUtil.size(list) == 0) {
                ToastUtil.show(context, R.string.playlist_is_empty);
                return;
            }
        }
        // discard any selection left over from an earlier launch
        ArgumentCache.get("ActivityMusicSetEdit_SetList_Selected", true);
        ArgumentCache.put("ActivityMusicSetEdit_SetList", list);
        Intent intent = new Intent(context, ActivityMusicSetEdit.class);
        intent.putExtra("ActivityMusicSetEdit_SetId", setId);
        intent.putExtra("ActivityMusicSetEdit_Set", selectedSet);
        intent.putExtra("ActivityMusicSetEdit_TopOffset", topOffset);
        context.startActivity(intent);
    }

    /**
     * Also hands the current set id and sets to the index bar, so it must run after indexBarHelper
     * is created.
     */
    private void refreshEmptyState() {
        if (adapter.getItemCount() == 0) {
            emptyStateHelper.showEmpty();
        } else {
            emptyStateHelper.hideEmpty();
        }
        indexBarHelper.setData(setId, setList);
    }

    @Override
    protected int getStatusBarColor(Theme theme) {
        return ColorUtils.getStatusBarColor(this, theme);
    }

    @Override
    protected boolean isStatusBarLight(Theme theme) {
        int color = getStatusBarColor(theme);
        // With an alpha below 204 of 255 the bar is treated as see-through, so the theme's text
        // setting decides; otherwise the colour's own brightness does.
        if (Color.alpha(color) < 204) {
            return theme.isLightText();
        }
        return ColorBrightnessUtil.isLightColor(color);
    }

    @Override
    public boolean applyThemeToView(Theme theme, Object tag, View view) {
        if ("selectAll".equals(tag)) {
            ColorStateList shapeBorder;
            // The select-all tint pair depends on whether toolbar content and body text share a
            // colour.
            if (theme.getToolbarContentColor() == theme.getTextColor()) {
                shapeBorder = ColorUtil.createColorStateList(theme.getColor(), theme.getSecondaryTextColor());
            } else {
                shapeBorder = ColorUtil.createColorStateList(theme.getSecondaryTextColor(), theme.getTextColor());
            }
            ImageViewCompat.setImageTintList((ImageView) view, shapeBorder);
        } else if ("bottomDivider".equals(tag)) {
            if (theme.isLightText() && theme.isDefaultTheme()) {
                view.setBackgroundColor(436207616);
            }
        } else if ("bottomMenuItem".equals(tag)) {
            ViewUtils.setBackground(view, DrawableUtil.createStateDrawable(0, theme.getPressedColor()));
        } else if ("bottomMenuText".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(ColorUtil.createPressedSelectedStateList(theme.getSecondaryTextColor(), theme.getSecondaryTextColor(), theme.getColor()));
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorUtil.createPressedSelectedStateList(theme.getSecondaryTextColor(), theme.getSecondaryTextColor(), theme.getColor()));
            }
        } else {
            return super.applyThemeToView(theme, tag, view);
        }
        return true;
    }

    /**
     * Drops the ticked sets from the list and then refreshes selection, title and empty view, so
     * the adapter and index bar see the shorter list.
     */
    public void removeSelected() {
        setList.removeAll(selectedSetList);
        clearSelection();
        refreshEmptyState();
    }

    public void updateTitle() {
        int size = selectedSetList.size();
        // The select-all box is checked only when something is selected and the count equals the
        // adapter's item count; with 3 sets and 3 ticked it is checked, while with 0 sets and 0
        // ticked the isEmpty test keeps it unchecked.
        selectAllView.setSelected(!selectedSetList.isEmpty() && size == adapter.getItemCount());
        if (size == 1) {
            toolbar.setTitle(getString(R.string.item_selected, new Object[]{size}));
        } else {
            toolbar.setTitle(getString(R.string.items_selected, new Object[]{size}));
        }
    }

    public void clearSelection() {
        selectAllView.setSelected(false);
        selectedSetList.clear();
        updateTitle();
        adapter.notifyDataSetChanged();
    }

    /**
     * Does nothing before recyclerView is set; it calls adapter, so the adapter must exist first,
     * as in initView.
     */
    public void updateLayoutManager() {
        if (recyclerView != null) {
            int librarySetList;
            if (setId == -6) {
                librarySetList = 0;
            } else {
                librarySetList = MusicPreferences.getInstance().getSetViewMode(setId);
            }
            // The old decoration is removed first so switching modes never stacks spacing.
            if (itemDecoration != null) {
                recyclerView.removeItemDecoration(itemDecoration);
                itemDecoration = null;
            }
            // View mode 1 means grid with 3 columns in landscape and 2 in portrait; any other
            // value gives a vertical list with padding cleared.
            if (librarySetList == 1) {
                applyItemDecoration();
                layoutManager = new GridLayoutManager(this, isLandscape ? 3 : 2);
                adapter.setGridMode(true);
            } else {
                recyclerView.setPadding(0, 0, 0, 0);
                layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
                adapter.setGridMode(false);
            }
            adapter.setLandscape(isLandscape);
            recyclerView.setLayoutManager(layoutManager);
        }
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        // Both lists are cleared first so a second call cannot duplicate entries.
        setList.clear();
        selectedSetList.clear();
        int indexOf = -1;
        List<MusicSet> list = (List) ArgumentCache.get("ActivityMusicSetEdit_SetList", true);
        if (list != null) {
            setList.addAll(list);
        }
        List<MusicSet> list2 = (List) ArgumentCache.get("ActivityMusicSetEdit_SetList_Selected", true);
        if (list2 != null) {
            selectedSetList.addAll(list2);
        }
        Intent intent = getIntent();
        if (intent != null) {
            MusicSet set = intent.getParcelableExtra("ActivityMusicSetEdit_Set");
            if (set != null) {
                // The launching set is always ticked, but only once, even if the cached selection
                // already has it.
                if (!selectedSetList.contains(set)) {
                    selectedSetList.add(set);
                }
                // Its position in the list, or -1 when absent, decides whether to scroll; the top
                // offset is read only in that case.
                indexOf = setList.indexOf(set);
                topOffset = intent.getIntExtra("ActivityMusicSetEdit_TopOffset", 0);
                // Removing the extra means a later pass over this intent finds no set to add or
                // scroll to.
                intent.removeExtra("ActivityMusicSetEdit_Set");
            }
            setId = intent.getIntExtra("ActivityMusicSetEdit_SetId", -5);
        }
        StatusBarUtil.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        this.toolbar = toolbar;
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        View actionView = getLayoutInflater().inflate(R.layout.layout_select_all, null);
        ActionBar.LayoutParams layoutParams = new Toolbar.LayoutParams(-2, -1);
        layoutParams.gravity = 8388629;
        toolbar.addView(actionView, layoutParams);
        selectAllView = actionView.findViewById(R.id.main_info_selectall);
        selectAllView.setOnClickListener(this);
        recyclerView = rootView.findViewById(R.id.recyclerview);
        // Created before updateLayoutManager, which calls setGridMode and setLandscape on it.
        adapter = new MusicSetEditAdapter(this, recyclerView, setList, selectedSetList);
        updateLayoutManager();
        recyclerView.setAdapter(adapter);
        if (indexOf != -1) {
            // Scrolls right away with the offset, then posts a second plain scroll to run after
            // the pending layout.
            layoutManager.scrollToPositionWithOffset(indexOf, topOffset);
            final int position = indexOf;
            recyclerView.post(() -> layoutManager.scrollToPosition(position));
        }
        RecyclerIndexBar indexBarView = rootView.findViewById(R.id.recyclerview_index);
        indexBarHelper = new RecyclerIndexController(recyclerView, indexBarView);
        // The index bar controller and empty view helper must exist before refreshEmptyState uses
        // them.
        emptyStateHelper = new EmptyViewHelper(recyclerView, (ViewStub) rootView.findViewById(R.id.layout_list_empty));
        emptyStateHelper.setEmptyText(getString(R.string.music_empty));
        refreshEmptyState();
        findViewById(R.id.main_info_play).setOnClickListener(this);
        findViewById(R.id.main_info_add).setOnClickListener(this);
        findViewById(R.id.main_info_enqueue).setOnClickListener(this);
        findViewById(R.id.main_info_share).setOnClickListener(this);
        findViewById(R.id.main_info_delete).setOnClickListener(this);
        updateTitle();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_set_edit;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the add-to-playlist launch in performMenuAction; only a
        // successful result clears the selection.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            clearSelection();
        }
    }

    /**
     * Receives songs, not sets, and dispatches by button id; selected is never empty here, so the
     * single-share branch can read index 0.
     */
    private void performMenuAction(int id, List selected) {
        if (id == R.id.main_info_play) {
            ToastUtil.show(this, getString(R.string.edit_play_tips, selected.size()));
            PlayerManager.getInstance().playList(selected, 0, 5);
        } else if (id != R.id.main_info_share) {
            switch (id) {
                // Add waits for a result with code 1; delete opens a dialog bound to the songs.
                case R.id.main_info_add:
                    ActivityPlaylistSelect.startForResult(this, selected, 1);
                    break;
                case R.id.main_info_delete:
                    CommonDialog.newInstanceWithBinding(1, new DialogBinding().setMusics(selected)).show(getSupportFragmentManager(), null);
                    break;
                case R.id.main_info_enqueue:
                    ToastUtil.show(this, getString(R.string.enqueue_msg_count, selected.size()));
                    PlayerManager.getInstance().enqueue(selected);
                    break;
                default:
                    return;
            }
        } else if (selected.size() > 1) {
            FileNameValidator.shareMusics(this, selected);
        } else {
            FileNameValidator.shareMusic(this, (Music) selected.get(0));
        }
    }

    private void runActionOnSelected(View view, boolean shouldCopy) {
        // Ignores taps that ClickUtil rejects.
        if (ClickUtil.canClick()) {
            // The copy is what the pool thread reads, so later selection changes on the UI thread
            // do not reach it.
            List musics = new ArrayList<>(selectedSetList);
            if (musics.isEmpty()) {
                ToastUtil.show(this, R.string.select_musics_empty);
                return;
            }
            showLoading(true);
            // the songs of the selected sets are collected off the main thread
            ThreadPool.getExecutor().execute(() -> {
                List result = MusicUtil.getMusicsOfSets(musics, shouldCopy);
                runOnUiThread(() -> {
                    // The activity may be destroyed while songs are collected, in which case the
                    // result is dropped and no UI is touched.
                    if (!isDestroyed()) {
                        showLoading(false);
                        // Sets that hold no songs give an empty result and the same toast as an
                        // empty selection.
                        if (result.isEmpty()) {
                            ToastUtil.show(this, R.string.select_musics_empty);
                        } else {
                            performMenuAction(view.getId(), result);
                        }
                    }
                });
            });
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Add, delete and share pass true to MusicUtil.getMusicsOfSets, while enqueue and play
        // pass false.
        if (id == R.id.main_info_add || id == R.id.main_info_delete) {
            runActionOnSelected(view, true);
        } else if (id == R.id.main_info_enqueue) {
            runActionOnSelected(view, false);
        } else if (id == R.id.main_info_play) {
            runActionOnSelected(view, false);
        } else if (id == R.id.main_info_selectall) {
            // Toggles the box, then rebuilds the selection as either every set or none.
            view.setSelected(!view.isSelected());
            selectedSetList.clear();
            if (view.isSelected()) {
                selectedSetList.addAll(setList);
            }
            adapter.notifyDataSetChanged();
            updateTitle();
        } else if (id == R.id.main_info_share) {
            runActionOnSelected(view, true);
        }
    }

    @Override
    protected void onDestroy() {
        // Hides any loading view left by an action still running on the pool thread.
        showLoading(false);
        if (indexBarHelper != null) {
            indexBarHelper.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        ArgumentCache.put("ActivityMusicSetEdit_SetList", setList);
        ArgumentCache.put("ActivityMusicSetEdit_SetList_Selected", selectedSetList);
    }

    @Override
    protected void onMultiWindowChanged(boolean isMultiWindow) {
        super.onMultiWindowChanged(isMultiWindow);
        // Only grid mode depends on orientation, so list mode is left alone; the decoration is
        // swapped and the span count reset to 3 or 2.
        if (adapter != null && adapter.gridMode) {
            if (itemDecoration != null) {
                recyclerView.removeItemDecoration(itemDecoration);
            }
            applyItemDecoration();
            if (layoutManager instanceof GridLayoutManager) {
                ((GridLayoutManager) layoutManager).setSpanCount(isLandscape ? 3 : 2);
            }
            adapter.setLandscape(isLandscape);
            if (indexBarHelper != null) {
                indexBarHelper.refresh();
            }
        }
    }
}
