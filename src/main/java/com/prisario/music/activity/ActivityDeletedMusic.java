/*
 * Shows the songs of the music set built with id -15 and lets the user select some to restore or
 * permanently delete. prepareData creates that set before initView builds the adapter around it.
 * reloadData hands off to the base class's loadData. loadInBackground queries MusicDatabase, and
 * onDataLoaded fills the adapter and switches between the empty view and the list controls. The
 * adapter reports selection counts back through onCountChanged, which drives the toolbar title and
 * the select-all icon. Restore and delete both show a shared waiting dialog that is dismissed
 * through DialogManager when the work ends or the activity is destroyed.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;

import skin.Theme;
import theme.ThemeManager;
import skin.ThemeUtil;

import helper.EmptyViewHelper;

import adapter.MusicEditAdapter;
import adapter.CountListener;

import util.ClickUtil;
import util.ColorUtil;
import util.DebugConfig;
import util.DrawableUtil;
import util.StatusBarUtil;
import util.ToastUtil;
import util.ViewUtils;

import theme.DialogStyle;

import java.util.ArrayList;
import java.util.List;

import media.music.musicplayer.mp3player.R;

import data.BackgroundExecutor;
import data.MusicDatabase;

import dialog.DialogManager;
import dialog.AlertDialogUtil;

import app.common.DialogFactory;

import player.PlayerManager;

import app.callback.LyricCallbacks;
import app.lyric.task.LyricResult;

import app.lyric.task.LyricRequestItem;
import app.lyric.task.LyricRequests;

import dialog.DialogUtil;

/**
 * Serves as the adapter's CountListener and as the click listener for the select-all icon and both
 * bottom buttons.
 */
public class ActivityDeletedMusic extends BaseActivity implements CountListener, View.OnClickListener {

    private EmptyViewHelper emptyView;
    private Toolbar toolbar;
    private ImageView selectAllView;
    private View bottomLayout;
    private MusicRecyclerView recyclerView;
    private MusicEditAdapter adapter;
    /**
     * Assigned in prepareData, which must run before initView because the adapter is built with
     * this set.
     */
    private MusicSet musicSet;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivityDeletedMusic.class));
    }

    private void showWaitingDialog() {
        DialogUtil.show(this, DialogFactory.createWaitingDialog(this, getString(R.string.common_waiting)));
    }

    /**
     * DialogManager.dismiss is also used by the delete confirmation's positive button and by
     * onDestroy.
     */
    private void dismissWaitingDialog() {
        DialogManager.dismiss();
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));

        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.recently_removed);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The select-all icon is inflated with no parent and added to the toolbar's end,
        // vertically centred, so it sits beside the title.
        View selectAllLayout = getLayoutInflater().inflate(R.layout.layout_select_all, null);
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        toolbar.addView(selectAllLayout, layoutParams);
        selectAllView = selectAllLayout.findViewById(R.id.main_info_selectall);
        selectAllView.setOnClickListener(this);
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The adapter needs musicSet to be non-null here, which prepareData guarantees.
        adapter = new MusicEditAdapter(recyclerView, getLayoutInflater(), musicSet, false);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        // EmptyViewHelper is given the ViewStub, so the empty layout is only inflated if it is
        // needed.
        emptyView = new EmptyViewHelper(recyclerView, (ViewStub) rootView.findViewById(R.id.layout_list_empty));
        emptyView.setEmptyText(getString(R.string.no_music_removed));
        findViewById(R.id.restore_deleted_music).setOnClickListener(this);
        findViewById(R.id.delete_source_file).setOnClickListener(this);
        bottomLayout = findViewById(R.id.bottom_layout);
        // The first load runs last because onDataLoaded touches emptyView, selectAllView and
        // bottomLayout, which must all exist by then.
        reloadData();
    }

    @Override
    public void reloadData() {
        loadData();
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        ThemeManager.getInstance().applyTheme(recyclerView, DialogStyle.DIVIDER, "TAG_RECYCLER_DIVIDER");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_deleted_music;
    }

    @Override
    protected boolean prepareData(Bundle bundle) {
        musicSet = new MusicSet(-15);
        return super.prepareData(bundle);
    }

    @Override
    public boolean applyThemeToView(Theme theme, Object tag, View view) {
        // Returning true marks a tag as handled. Tags not matched here fall through to the base
        // class.
        if ("selectAll".equals(tag)) {
            // When the theme's tint equals its main color, the list runs from start color to end
            // color. Otherwise it runs from end color to main color.
            ColorStateList colorStateList = theme.getTint() == theme.getColor() ? ColorUtil.createColorStateList(theme.getStartColor(), theme.getEndColor())
                    : ColorUtil.createColorStateList(theme.getEndColor(), theme.getColor());
            ImageViewCompat.setImageTintList((ImageView) view, colorStateList);
            return true;
        } else if ("deleteButton".equals(tag)) {
            // The instanceof check skips recolouring if the tagged view is not a TextView, but the
            // tag is still reported as handled.
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.isDark() ? 0xde000000 : 0xccffffff);
                ViewUtils.setBackground(view, DrawableUtil.createRoundDrawable(theme.isDark() ? 0x0d000000 : 0x0dffffff, ThemeUtil.resolveTextColor(theme.isDark()), 1000.0F));
            }
            return true;
        } else if ("restoreButton".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(0xffffffff);
                ViewUtils.setBackground(view, DrawableUtil.createRoundDrawable(theme.getColor(), ThemeUtil.resolveTextColor(false), 1000.0F));
            }
            return true;
        }
        return super.applyThemeToView(theme, tag, view);
    }

    /**
     * Clears both the toolbar icon and the adapter's selection so the two stay in step. It runs
     * after a restore completes.
     */
    public void clearSelection() {
        selectAllView.setSelected(false);
        adapter.clearSelection();
    }

    @Override
    protected Object loadInBackground(Object param) {
        // Returns a List<Music>, which onDataLoaded casts back.
        return MusicDatabase.getInstance().getMusicList(musicSet);
    }

    @Override
    protected void onDataLoaded(Object param, Object result) {
        List<Music> result1 = (List<Music>) result;
        adapter.setMusics(result1);
        // On an empty result, select-all and the bottom bar are hidden so neither action can be
        // used on an empty list.
        if (adapter.getItemCount() == 0) {
            emptyView.showEmpty();
            selectAllView.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        } else {
            emptyView.hideEmpty();
            selectAllView.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCountChanged(int count) {
        // Select-all shows as selected only when every row is selected. For example, 3 of 3
        // selected turns it on, 2 of 3 turns it off, and 0 of 0 stays off because count must be
        // above zero.
        selectAllView.setSelected(count > 0 && count == adapter.getItemCount());
        // Zero selected restores the screen title. One uses the singular string and more use the
        // plural, each formatted with the count.
        if (count == 0) {
            toolbar.setTitle(R.string.recently_removed);
        } else if (count == 1) {
            toolbar.setTitle(getString(R.string.select_music, count));
        } else {
            toolbar.setTitle(getString(R.string.select_musics, count));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.restore_deleted_music) {
            // Copies the selection so the list being processed stays fixed even if the adapter's
            // selection changes afterwards.
            final List<Music> selectMusics = new ArrayList<>(adapter.getSelectedMusics());
            if (selectMusics.isEmpty()) {
                ToastUtil.show(this, R.string.select_musics_empty);
            } else {
                restoreMusic(selectMusics);
            }
        } else if (id == R.id.delete_source_file) {
            final List<Music> selectMusics = new ArrayList<>(adapter.getSelectedMusics());
            if (selectMusics.isEmpty()) {
                ToastUtil.show(this, R.string.select_musics_empty);
            } else if (ClickUtil.canClick()) {
                // The raw ArrayList cast matches showDeleteConfirmDialog's parameter type.
                showDeleteConfirmDialog((ArrayList) selectMusics);
            }
        } else if (id == R.id.main_info_selectall && adapter.getItemCount() != 0) {
            v.setSelected(!v.isSelected());
            adapter.selectAll(v.isSelected());
        }
    }

    /**
     * 恢复至媒体库
     */
    private void restoreMusic(List<Music> musics) {
        // The waiting dialog opens first and every song's type is set to 1 on the calling thread.
        // After that the database update runs on BackgroundExecutor, and the UI follow-up is
        // posted back with runOnUiThread.
        showWaitingDialog();
        for (Music music : musics) {
            music.setType(1);
        }
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                MusicDatabase.getInstance().updateMusics(musics);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissWaitingDialog();
                        ToastUtil.show(ActivityDeletedMusic.this, R.string.succeed);
                        // Refreshes the player queue so it reflects the songs whose type just
                        // changed.
                        PlayerManager.getInstance().refreshQueue();
                        clearSelection();
                    }
                });
            }
        });
    }

    /**
     * 彻底删除
     */
    private void deleteMusic(List<Music> musics) {
        // The data-changed flag is raised before the work starts.
        setDataChanged(true);
        showWaitingDialog();
        // The lambda receives a list of LyricResult objects and takes each song from its
        // LyricRequestItem. Only songs whose type is 0 are switched to type 2 and collected, then
        // all are written in one updateMusics call. For example, results with types 0, 1 and 0
        // update two songs.
        LyricRequests.execute(musics, list -> {
            List<Music> musicList = new ArrayList<>();
            for (Object object : list) {
                LyricResult item = (LyricResult) object;
                Music music = ((LyricRequestItem) item.getData()).getMusic();
                if (music.getType() == 0) {
                    music.setType(2);
                    musicList.add(music);
                }
            }
            MusicDatabase.getInstance().updateMusics(musicList);
        }, new LyricCallbacks.LyricResultCallback() {
            @Override
            public void onResult(List list, int successCount) {
                dismissWaitingDialog();
                if (successCount > 0) {
                    if (DebugConfig.DEBUG) {
                        Log.e("ActivityDeletedMusic", "onResult:" + successCount);
                    }
                    PlayerManager.getInstance().refreshQueue();
                }
            }
        });
    }

    /**
     * The negative button gets no listener here. The positive one closes this dialog through
     * DialogManager before starting deleteMusic.
     */
    private void showDeleteConfirmDialog(final ArrayList<Music> selectMusics) {
        AlertDialogUtil.AlertDialogBuilder builder = DialogFactory.createBuilder(this);
        builder.title = getString(R.string.delete);
        builder.message = getString(R.string.delete_musics);
        builder.positiveText = getString(R.string.delete);
        builder.negativeText = getString(R.string.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DialogManager.dismiss();
                deleteMusic(selectMusics);
            }
        };
        AlertDialogUtil.show(this, builder);
    }

    @Override
    protected void onDestroy() {
        // Closes any waiting dialog still open from a restore or delete before the activity is
        // torn down.
        dismissWaitingDialog();
        super.onDestroy();
    }
}
