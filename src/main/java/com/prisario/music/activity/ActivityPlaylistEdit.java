/*
 * Shows an editable list of playlists where the user selects sets, then plays, enqueues, adds to
 * another playlist, deletes or opens more actions on them. The static start method puts the
 * filtered playlists into ArgumentCache, and initView reads them back into allSets, which the
 * adapter shares with selectedSets. Button clicks copy the selection and resolve its songs or
 * deletion off the UI thread, then post the UI update back. Any change to the shared lists has to
 * be followed by adapter.notifyDataSetChanged and updateSelectionState so the rows, select-all
 * icon and title stay in step. onSaveInstanceState writes both lists back under the same keys that
 * initView reads.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.ItemTouchHelper;

import adapter.PlaylistEditAdapter;

import app.common.DialogFactory;

import app.popup.MusicSetListPopup;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.prisario.music.view.recycle.WrapContentLinearLayoutManager;

import skin.Theme;

import helper.EmptyViewHelper;

import util.ArgumentCache;
import util.ClickUtil;
import util.ColorUtil;
import util.DrawableUtil;
import util.MainHandler;
import util.StatusBarUtil;
import util.ToastUtil;
import util.ViewUtils;

import ui.ColorUtils;

import data.BackgroundExecutor;
import data.MusicDatabase;

import dialog.AlertDialogUtil;
import dialog.DialogManager;

import executor.ThreadPool;

import player.MusicUtil;
import player.PlayerManager;

import drag.DragSortHelper;

import loading.LoadingUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import media.music.musicplayer.mp3player.R;

import event.MusicListUpdateEvent;
import event.MusicSetChangeEvent;

public class ActivityPlaylistEdit extends BaseActivity implements View.OnClickListener {

    /**
     * Every playlist shown; the same instance is handed to the adapter, so it must be changed in
     * place, never reassigned.
     */
    private final ArrayList allSets = new ArrayList();
    /**
     * Currently checked playlists, also shared with the adapter; it should only hold members of
     * allSets for the select-all check to be meaningful.
     */
    private final ArrayList selectedSets = new ArrayList();
    private MusicRecyclerView recyclerView;
    private EmptyViewHelper emptyViewController;
    private PlaylistEditAdapter adapter;
    private Toolbar toolbar;
    private ImageView selectAllView;
    private ItemTouchHelper itemTouchHelper;

    private void hideLoading() {
        DialogManager.dismiss();
    }

    /**
     * Asks for confirmation, then deletes a copy of the selection on BackgroundExecutor and
     * updates the list on the main thread through MainHandler.
     */
    private void confirmDelete() {
        if (selectedSets.isEmpty()) {
            ToastUtil.show(this, R.string.playlist_is_empty);
            return;
        }
        AlertDialogUtil.AlertDialogBuilder builder = DialogFactory.createBuilder(this);
        builder.title = getString(R.string.delete_playlist);
        // Picks the wording by count: one set shows its name, while two or more show the number of
        // playlists.
        if (selectedSets.size() == 1) {
            builder.message = getString(R.string.delete_playlist_x, ((MusicSet) selectedSets.get(0)).getName());
        } else {
            builder.message = getString(R.string.delete_x_playlists, selectedSets.size());
        }
        builder.positiveText = getString(R.string.ok);
        builder.negativeText = getString(R.string.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showLoading();
                // Snapshot taken before going to the background, so clearing or changing the
                // selection while deletion runs cannot change what gets deleted or removed.
                final List toDelete = new ArrayList(selectedSets);
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        MusicDatabase.getInstance().deleteMusicSets(toDelete);
                        MainHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                // After deletion, the selection is emptied and the same sets are
                                // dropped from allSets, the rows are refreshed, and a
                                // MusicListUpdateEvent is posted for other screens.
                                selectedSets.clear();
                                allSets.removeAll(toDelete);
                                adapter.notifyDataSetChanged();
                                updateSelectionState();
                                updateEmptyView();
                                PlayerManager.getInstance().postEvent(new MusicListUpdateEvent());
                            }
                        });
                    }
                });
            }
        };
        AlertDialogUtil.show(this, builder);
    }

    /**
     * Runs on the UI thread with the songs resolved by collectSelectedMusics, choosing the action
     * by the id of the clicked button.
     */
    final void handleMenuAction(int menuId, List musics) {
        switch (menuId) {
            case R.id.main_info_play:
                ToastUtil.show(this, getString(R.string.edit_play_tips, musics.size()));
                PlayerManager.getInstance().playList(musics, 0, 5);
                clearSelection();
                return;
            case R.id.main_info_add:
                // The selection is kept here; it is cleared in onActivityResult when request code
                // 1 comes back with RESULT_OK.
                ActivityPlaylistSelect.startForResult(this, musics, 1);
                return;
            case R.id.main_info_enqueue:
                ToastUtil.show(this, getString(R.string.enqueue_msg_count, musics.size()));
                PlayerManager.getInstance().enqueue(musics);
                clearSelection();
                return;
            default:
                return;
        }
    }

    /**
     * Copies the selection, resolves its songs on ThreadPool, then hops to the UI thread to run
     * the action for the view's id; the add button passes true and play/enqueue pass false.
     */
    private void collectSelectedMusics(final View view, final boolean isAddToPlayer) {
        final List selected = new ArrayList(selectedSets);
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final List musics = MusicUtil.getMusicsOfSets(selected, isAddToPlayer);
                // An empty result stops here without running any action.
                if (musics.isEmpty()) {
                    ToastUtil.show(ActivityPlaylistEdit.this, R.string.select_musics_empty);
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleMenuAction(view.getId(), musics);
                    }
                });
            }
        });
    }

    /**
     * Keeps only playlists whose id is greater than 1, so a list holding ids 0, 1 and 5 opens the
     * screen with just id 5, and a list holding only ids 0 and 1 shows a toast and does not open
     * it.
     */
    public static void start(Context context, List playlists) {
        List filtered = new ArrayList();
        for (MusicSet set : (List<MusicSet>) playlists) {
            if (set.getId() > 1) {
                filtered.add(set);
            }
        }
        if (filtered.isEmpty()) {
            ToastUtil.show(context, R.string.playlist_is_empty);
            return;
        } else {
            ArgumentCache.get("ActivityPlaylistEdit_SetList_Selected", true);
            // Hands the list to initView through ArgumentCache, because it is not put into the
            // Intent.
            ArgumentCache.put("ActivityPlaylistEdit_SetList", filtered);
            context.startActivity(new Intent(context, ActivityPlaylistEdit.class));
        }
    }

    private void showLoading() {
        LoadingUtil.show(this, getString(R.string.common_loading));
    }

    /**
     * Toggles the empty placeholder by adapter item count, so it must run after every change to
     * allSets.
     */
    private void updateEmptyView() {
        if (adapter.getItemCount() == 0) {
            emptyViewController.showEmpty();
        } else {
            emptyViewController.hideEmpty();
        }
    }

    @Override
    protected int getStatusBarColor(Theme skin) {
        return ColorUtils.getStatusBarColor(this, skin);
    }

    @Override
    public boolean applyThemeToView(Theme skin, Object tag, View view) {
        // Theming is chosen by view tag; each tag handled here returns true, and any other tag
        // falls through to the base class.
        if ("selectAll".equals(tag)) {
            // When the skin's tint equals its main color, the select-all icon uses secondary/text
            // colors, else text/main colors.
            ColorStateList c = skin.getTint() == skin.getColor()
                    ? ColorUtil.createColorStateList(skin.getSecondaryTextColor(), skin.getTextColor())
                    : ColorUtil.createColorStateList(skin.getTextColor(), skin.getColor());
            ImageViewCompat.setImageTintList((ImageView) view, c);
            return true;
        }
        if ("bottomDivider".equals(tag)) {
            if (skin.isLightText() && skin.isSolidBackground()) {
                view.setBackgroundColor(436207616);
            }
            return true;
        }
        if ("bottomMenuItem".equals(tag)) {
            ViewUtils.setBackground(view, DrawableUtil.createStateDrawable(0, skin.getPressedColor()));
            return true;
        }
        if ("bottomMenuText".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(ColorUtil.createPressedSelectedStateList(skin.getTextColor(),
                        skin.getTextColor(), skin.getSecondaryTextColor()));
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorUtil.createPressedSelectedStateList(
                        skin.getTextColor(), skin.getTextColor(), skin.getSecondaryTextColor()));
            }
            return true;
        }
        return super.applyThemeToView(skin, tag, view);
    }

    /**
     * Select-all is shown as on only when something is selected and the count equals the row
     * count; for example, 0 selected out of 0 rows leaves it off. The title uses the singular
     * string only for exactly 1, so 0 and 2 or more use the plural.
     */
    public void updateSelectionState() {
        int selectedCount = selectedSets.size();
        selectAllView.setSelected(!selectedSets.isEmpty() && selectedCount == adapter.getItemCount());
        if (selectedCount == 1) {
            toolbar.setTitle(getString(R.string.playlist_selected, selectedCount));
        } else {
            toolbar.setTitle(getString(R.string.playlists_selected, selectedCount));
        }
    }

    @Override
    protected void initView(View rootView, Bundle bundle) {
        // Both lists are reset before the cache is read, so stale entries from an earlier initView
        // cannot remain.
        allSets.clear();
        selectedSets.clear();
        List sets = (List) ArgumentCache.get("ActivityPlaylistEdit_SetList", true);
        if (sets != null) {
            allSets.addAll(sets);
        }
        List selectedSetsList = (List) ArgumentCache.get("ActivityPlaylistEdit_SetList_Selected", true);
        if (selectedSetsList != null) {
            selectedSets.addAll(selectedSetsList);
        }
        StatusBarUtil.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityPlaylistEdit.this.onBackPressed();
            }
        });
        View selectAllContainer = getLayoutInflater().inflate(R.layout.layout_select_all, null);
        ActionBar.LayoutParams layoutParams = new Toolbar.LayoutParams(-2, -1);
        layoutParams.gravity = 8388629;
        toolbar.addView(selectAllContainer, layoutParams);
        selectAllView = (ImageView) selectAllContainer.findViewById(R.id.main_info_selectall);
        selectAllView.setOnClickListener(this);
        recyclerView = (MusicRecyclerView) rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this, 1, false));
        // Drag sorting is attached but long-press start is disabled, so the adapter receives the
        // ItemTouchHelper to start drags itself.
        DragSortHelper dragHelper = new DragSortHelper(null);
        dragHelper.setLongPressDragEnabled(false);
        itemTouchHelper = new ItemTouchHelper(dragHelper);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        adapter = new PlaylistEditAdapter(this, recyclerView, itemTouchHelper, allSets, selectedSets);
        recyclerView.setAdapter(adapter);
        emptyViewController = new EmptyViewHelper(recyclerView, (ViewStub) rootView.findViewById(R.id.layout_list_empty));
        emptyViewController.setEmptyText(getString(R.string.playlist_is_empty));
        // Placeholder and title are set up front for the initial lists, which may be empty if the
        // cache returned null.
        updateEmptyView();
        findViewById(R.id.main_info_play).setOnClickListener(this);
        findViewById(R.id.main_info_add).setOnClickListener(this);
        findViewById(R.id.main_info_enqueue).setOnClickListener(this);
        findViewById(R.id.main_info_delete).setOnClickListener(this);
        findViewById(R.id.main_info_more).setOnClickListener(this);
        updateSelectionState();
    }

    /**
     * Turns select-all off, empties the selection and redraws the rows and title.
     */
    public void clearSelection() {
        selectAllView.setSelected(false);
        selectedSets.clear();
        updateSelectionState();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_playlist_edit;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one used when starting ActivityPlaylistSelect; on success the
        // selection is cleared and data reloaded so song counts refresh.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            clearSelection();
            loadData();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.main_info_play:
            case R.id.main_info_enqueue:
                collectSelectedMusics(view, false);
                break;
            case R.id.main_info_add:
                collectSelectedMusics(view, true);
                break;
            case R.id.main_info_delete:
                // ClickUtil.canClick gates delete so repeated taps do not open several
                // confirmation dialogs.
                if (ClickUtil.canClick()) {
                    confirmDelete();
                }
                break;
            case R.id.main_info_more:
                if (selectedSets.isEmpty()) {
                    ToastUtil.show(this, R.string.playlist_is_empty);
                    return;
                }
                MusicSetListPopup popup = new MusicSetListPopup(this, new ArrayList(selectedSets));
                popup.show(view);
                break;
            case R.id.main_info_selectall:
                // Flips the icon's own state first and then rebuilds the selection from it: on
                // means every set is selected, off means none are.
                view.setSelected(!view.isSelected());
                selectedSets.clear();
                if (view.isSelected()) {
                    selectedSets.addAll(allSets);
                }
                adapter.notifyDataSetChanged();
                updateSelectionState();
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores both lists under the keys initView reads, so a recreated activity restores its
        // playlists and selection.
        ArgumentCache.put("ActivityPlaylistEdit_SetList", allSets);
        ArgumentCache.put("ActivityPlaylistEdit_SetList_Selected", selectedSets);
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        // A renamed set is matched by id and renamed in place inside allSets; only the first match
        // is updated before returning.
        if (event instanceof MusicSetChangeEvent) {
            MusicSet updated = ((MusicSetChangeEvent) event).getNewSet();
            for (MusicSet set : (ArrayList<MusicSet>) allSets) {
                if (set.getId() == updated.getId()) {
                    set.setName(updated.getName());
                    adapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    @Override
    protected Object loadInBackground(Object param) {
        // Maps each playlist id to its set, the shape onDataLoaded casts its result to.
        List list = MusicDatabase.getInstance().getPlaylists(false);
        HashMap map = new HashMap();
        for (MusicSet set : (List<MusicSet>) list) {
            map.put(set.getId(), set);
        }
        return map;
    }

    @Override
    protected void onDataLoaded(Object param, Object result) {
        HashMap hashMap = (HashMap) result;
        // Only song counts are copied onto existing entries matched by id; sets missing from the
        // map keep their old count, and no sets are added or removed.
        for (MusicSet set : (ArrayList<MusicSet>) allSets) {
            MusicSet updated = (MusicSet) hashMap.get(set.getId());
            if (updated != null) {
                set.setMusicCount(updated.getMusicCount());
            }
        }
        // The adapter may not exist yet if data arrives before initView, hence the null check.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
