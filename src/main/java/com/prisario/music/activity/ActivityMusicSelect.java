/*
 * Lets the user pick songs and adds them to the music set passed in through the start intent. The
 * user can browse either a flat song list or a folder list. Two adapters share one RecyclerView,
 * and mAdapter points at the one being shown; refreshList swaps it, rewrites the search box from
 * that adapter's keyword and calls reloadData. Loading goes through the base class: reloadData
 * packs a LoadRequest, loadInBackground queries MusicDatabase, and onDataLoaded fills the adapter
 * if its mode is still showing, then the spinner and the index bar. Confirming sends an
 * AddSongsRequest down the same load path; it writes to the database, returns the target set as
 * the result and finishes the activity.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.CustomSpinner;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.prisario.music.view.index.RecyclerIndexController;
import com.prisario.music.view.recycle.MusicRecyclerView;

import adapter.CountListener;
import adapter.FilterableAdapter;
import adapter.MusicSelectAdapter;
import adapter.MusicSetSelectAdapter;

import app.common.DialogFactory;
import app.common.MusicPreferences;
import app.common.MusicSetUtil;
import app.common.ToolbarStyler;

import data.MusicDatabase;

import dialog.DialogUtil;

import helper.EmptyViewHelper;

import listener.OnThemeClickListener;

import media.music.musicplayer.mp3player.R;

import player.PlayerManager;

import ui.ColorUtils;

import skin.Theme;
import theme.ThemeManager;

import dialog.DialogManager;

import theme.DialogStyle;

import util.ClickUtil;
import util.ColorUtil;
import util.DebugConfig;
import util.DensityUtil;
import util.DrawableUtil;
import util.EditTextUtil;
import util.KeyboardUtil;
import util.MainHandler;
import util.ObjectUtil;
import util.StatusBarUtil;
import util.ToastUtil;
import util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click, search-text and spinner-item listener, so those three inputs are handled
 * by methods of this class.
 */
public class ActivityMusicSelect extends BaseActivity implements View.OnClickListener, TextWatcher, AdapterView.OnItemClickListener {

    private MusicSelectAdapter musicAdapter;
    private MusicSetSelectAdapter folderAdapter;
    /**
     * Only ever assigned musicAdapter or folderAdapter; isShowingFolders compares against
     * folderAdapter by identity, so the mode is read from this field.
     */
    private FilterableAdapter mAdapter;
    private MenuItem switchMenuItem;
    private CustomSpinner setSpinner;

    private EditText etSearch;
    private ImageView btnSearchClear;
    private ImageView btnSelectAll;
    private MusicRecyclerView recyclerView;
    private View rlSelectAll;
    private View layoutBottomInfo;
    private TextView btnConfirm;
    private EmptyViewHelper emptyViewHelper;
    /**
     * Target set read from the intent in prepareData; its songs are preselected after each song
     * load, it is removed from the spinner, and confirmed songs are written to it.
     */
    private MusicSet init;

    /**
     * Set whose songs are listed; starts as the all-songs set and is replaced by folder clicks and
     * spinner picks.
     */
    private MusicSet currentSet;

    /**
     * Holds currentSet while the folder list is shown, so switching back restores the song list
     * that was open before.
     */
    private MusicSet selectSet;

    private MenuItem sortMenuItem;

    private RecyclerIndexController recyclerIndexHelper;

    // spinner 中显示的歌曲集合
    private final List<MusicSet> spinnerLevel = new ArrayList<>();

    private Toolbar toolbar;

    /**
     * The set travels as a Parcelable under KEY_MUSIC_SET, the key prepareData reads back.
     */
    public static void start(Context context, MusicSet musicSet) {
        Intent intent = new Intent(context, ActivityMusicSelect.class);
        intent.putExtra("KEY_MUSIC_SET", musicSet);
        context.startActivity(intent);
    }

    /**
     * Syncs the select-all icon and the title with musicAdapter's selection; a count of 1 uses
     * select_music, while 0 or 3 use select_musics; confirm is hidden when count is 0.
     */
    private final CountListener mCountListener = new CountListener() {
        @Override
        public void onCountChanged(int count) {
            btnSelectAll.setSelected(musicAdapter.isAllSelected());
            int songSelect = musicAdapter.getSelectedCount();
            if (songSelect == 1) {
                toolbar.setTitle(getString(R.string.select_music, songSelect));
            } else {
                toolbar.setTitle(getString(R.string.select_musics, songSelect));
            }

            ToolbarStyler.applyStyle(toolbar);


            ViewUtils.setGone(btnConfirm, count == 0);
        }
    };

    /**
     * Sorting is offered for folders always, and for songs only when isSelectableSet accepts
     * currentSet, the same test onDataLoaded uses before passing a sort key.
     */
    private void updateSortMenu() {
        if (isShowingFolders()) {
            sortMenuItem.setVisible(true);
        } else {
            sortMenuItem.setVisible(MusicSetUtil.isSelectableSet(currentSet));
        }
    }

    /**
     * setupSpinner's argument reads currentSet's id, so currentSet must be non-null here;
     * prepareData is where it is set.
     */
    @Override
    protected void initView(View rootView, Bundle savedInstanceSate) {
        StatusBarUtil.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.add_songs);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        toolbar.inflateMenu(R.menu.menu_activity_music_select);
        switchMenuItem = toolbar.getMenu().findItem(R.id.menu_switch);
        sortMenuItem = toolbar.getMenu().findItem(R.id.menu_sort);
        switchMenuItem.setIcon(R.drawable.vector_menu_switch_folder);
        toolbar.setOnMenuItemClickListener(
                item -> {
                    // From the folder list, or from inside a set with id -6, this goes to the song
                    // list and restores selectSet; otherwise it saves currentSet in selectSet and
                    // shows folders. Example: all songs, then folders, then a folder, then switch
                    // again returns to all songs.
                    if (R.id.menu_switch == item.getItemId()) {
                        // 判断当前的状态是按文件夹还是按歌曲进行展示
                        if (isShowingFolders() || isSpecialSet()) {
                            mAdapter = musicAdapter;
                            currentSet = selectSet;
                        } else {
                            mAdapter = folderAdapter;
                            selectSet = currentSet;
                        }
                        refreshList();
                        KeyboardUtil.hideKeyboard(etSearch, ActivityMusicSelect.this);
                    } else if (item.getItemId() == R.id.menu_sort) {
                        // The item's view anchors the popup; if it can't be found, the click is
                        // still consumed and no menu opens.
                        View v = toolbar.findViewById(item.getItemId());
                        if (v == null) return true;
                        showSortMenu(v);
                    }
                    return true;
                });
        rlSelectAll = rootView.findViewById(R.id.select_all_banner);
        layoutBottomInfo = rootView.findViewById(R.id.select_all_group);

        btnConfirm = rootView.findViewById(R.id.button_confirm);
        // Gated by ClickUtil.canClick, as folder clicks are.
        btnConfirm.setOnClickListener((v) -> {
            if (ClickUtil.canClick()) {
                confirmSelection();
            }
        });

        musicAdapter = new MusicSelectAdapter(getLayoutInflater());
        folderAdapter = new MusicSetSelectAdapter(getLayoutInflater());
        // Starts in song mode; refreshList later re-checks that the RecyclerView holds mAdapter.
        mAdapter = musicAdapter;
        recyclerView = rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(mAdapter);
        musicAdapter.setCountListener(mCountListener);
        folderAdapter.setItemClickListener(folderListener);
        emptyViewHelper = new EmptyViewHelper(recyclerView, rootView.findViewById(R.id.layout_list_empty));

        btnSelectAll = (ImageView) rootView.findViewById(R.id.main_info_selectall);
        btnSelectAll.setOnClickListener(this);

        btnSearchClear = (ImageView) findViewById(R.id.search_edit_clear);
        btnSearchClear.setOnClickListener(this);
        etSearch = rootView.findViewById(R.id.search_edit_text);
        // Search text is capped at 120 characters.
        EditTextUtil.setMaxLength(etSearch, 120);
        etSearch.addTextChangedListener(this);
        // Search or Done only hides the keyboard, since filtering already runs on each edit in
        // afterTextChanged; returning false leaves the default action handling in place.
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                KeyboardUtil.hideKeyboard(etSearch, ActivityMusicSelect.this);
            }
            return false;
        });
        setSpinner = (CustomSpinner) rootView.findViewById(R.id.main_info_spinner);
        // Builds the spinner before any sets are loaded. With null, a set with id -6 gets an empty
        // spinner, and other sets get just the four fixed entries.
        setupSpinner(null, currentSet.getId() == -6);
        setSpinner.setOnItemClickListener(this);

        RecyclerIndexBar bar = rootView.findViewById(R.id.recyclerview_index);
        recyclerIndexHelper = new RecyclerIndexController(recyclerView, bar);
        // 载入歌曲
        reloadData();
    }

    /**
     * The default list is all songs. Without a target set it returns true at once and skips the
     * base class's prepareData; with one it defers to the base.
     */
    @Override
    protected boolean prepareData(Bundle savedInstanceSate) {
        currentSet = MusicSetUtil.songsSet(this);
        selectSet = currentSet;
        if (getIntent() != null) {
            init = getIntent().getParcelableExtra("KEY_MUSIC_SET");
        }
        if (init == null) {
            return true;
        }
        return super.prepareData(savedInstanceSate);
    }

    /**
     * Inside a set with id -6, Back returns to the folder list instead of closing; selectSet is
     * left as it was.
     */
    @Override
    public void onBackPressed() {
        if (!isShowingFolders() && currentSet.getId() == -6) {
            mAdapter = folderAdapter;
            refreshList();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Opening a folder empties musicAdapter first, so the previous set's songs are not shown until
     * the new load arrives, then enters song mode.
     */
    private final OnThemeClickListener<MusicSet> folderListener = new OnThemeClickListener<MusicSet>() {
        @Override
        public void onThemeClick(MusicSet musicSet, View view, int position) {
            if (ClickUtil.canClick()) {
                if (!currentSet.equals(musicSet)) {
                    currentSet = musicSet;
                }
                musicAdapter.setAllItems(new ArrayList<>());
                mAdapter = musicAdapter;
                refreshList();
            }
        }
    };

    /**
     * Mode test by identity against folderAdapter.
     */
    private boolean isShowingFolders() {
        return mAdapter == folderAdapter;
    }

    // 查看是否是在文件夹里面的歌曲
    private boolean isSpecialSet() {
        // Also false while currentSet is null.
        return currentSet != null && currentSet.getId() == -6;
    }

    // 更新索引栏
    private void updateIndexBar() {
        if (isShowingFolders()) {
            recyclerIndexHelper.setData(-6, folderAdapter.getItems(), true);
        } else {
            recyclerIndexHelper.setData(currentSet.getId(), musicAdapter.getItems(), true);
        }
    }

    /**
     * Re-syncs every mode-dependent piece of UI after mAdapter changes, then reloads; each adapter
     * keeps its own keyword, so the search box is rewritten from it.
     */
    private void refreshList() {
        if (isShowingFolders()) {
            rlSelectAll.setVisibility(View.GONE);
            emptyViewHelper.setIcon(R.drawable.folder_empty_image);
            emptyViewHelper.setEmptyText(getString(R.string.folder_is_empty));
        } else {
            rlSelectAll.setVisibility(View.VISIBLE);
            emptyViewHelper.setIcon(R.drawable.music_empty_image);
            emptyViewHelper.setEmptyText(getString(R.string.music_empty));
        }
        // 设置菜单栏menu按钮的图标
        if (isShowingFolders() || isSpecialSet()) {
            switchMenuItem.setIcon(R.drawable.vector_menu_switch_music);
        } else {
            switchMenuItem.setIcon(R.drawable.vector_menu_switch_folder);
        }

        // 清除原有的文本监听
        etSearch.removeTextChangedListener(this);
        // With the listener detached, setText does not fire afterTextChanged and re-filter the
        // adapter with the keyword it already has.
        etSearch.setText(mAdapter.getKeyword());
        // Puts the cursor after the restored keyword.
        etSearch.setSelection(etSearch.getText().length());
        etSearch.addTextChangedListener(this);
        ViewUtils.setGone(btnSearchClear, TextUtils.isEmpty(etSearch.getText()));
        // In debug builds, a toast appears when the RecyclerView holds neither adapter.
        if (DebugConfig.DEBUG) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != musicAdapter && adapter != folderAdapter) {
                ToastUtil.show(this, "此处有问题，需要修改");
            }
        }
        if (recyclerView.getAdapter() != mAdapter) {
            recyclerView.setAdapter(mAdapter);
        }
        // Hides the empty view until onDataLoaded decides from the fresh items.
        emptyViewHelper.showEmpty(false);
        updateSortMenu();
        reloadData();
    }

    @Override
    public void reloadData() {
        // Captures the mode and sets at call time; onDataLoaded compares req.showingFolders with
        // the live mode and does not fill an adapter whose mode has been left.
        LoadRequest req = new LoadRequest();
        req.showingFolders = isShowingFolders();
        req.currentSet = currentSet;
        req.initialSet = init;
        loadData(req);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_select;
    }

    /**
     * Snapshot taken by reloadData, so the load works on the values from when it was requested.
     */
    private static class LoadRequest {
        boolean showingFolders;
        MusicSet currentSet;
        MusicSet initialSet;
    }

    /**
     * Only folders is filled in folder mode; the other three are filled otherwise.
     */
    private static class LoadResult {
        List initialMusics;
        List musics;
        List folders;
        List sets;
    }

    @Override
    protected Object loadInBackground(Object param) {
        if (param instanceof LoadRequest) {
            LoadRequest req = (LoadRequest) param;
            LoadResult res = new LoadResult();
            if (req.showingFolders) {
                res.folders = MusicDatabase.getInstance().getMusicSets(-6, true);
                return res;
            }
            // The target set's songs, later marked as selected.
            res.initialMusics = MusicDatabase.getInstance().getMusicList(req.initialSet, true);
            res.musics = MusicDatabase.getInstance().getMusicList(req.currentSet, true);
            // Spinner choices are the sets listed under id -6 when viewing such a set, and the
            // playlists otherwise.
            if (req.currentSet.getId() == -6) {
                res.sets = MusicDatabase.getInstance().getMusicSets(-6, true);
            } else {
                res.sets = MusicDatabase.getInstance().getPlaylists(true);
            }
            return res;
        }
        if (param instanceof AddSongsRequest) {
            AddSongsRequest req = (AddSongsRequest) param;
            AddSongsResult res = new AddSongsResult();
            // Writes the songs to the target set; for a target with id 1, each song's media type
            // is set to 1 and the player manager gets the updated songs.
            MusicDatabase.getInstance().addMusicsToSet(req.songs, req.set);
            if (req.set.getId() == 1) {
                for (Music music : req.songs) {
                    music.setMediaType(1);
                }
                PlayerManager.getInstance().updateMusics(req.songs);
            }
            // Reaching here always reports success with the number of songs sent.
            res.success = true;
            res.count = req.songs.size();
            return res;
        }
        return super.loadInBackground(param);
    }

    @Override
    protected void onDataLoaded(Object param, Object result) {
        if (param instanceof LoadRequest) {
            LoadRequest req = (LoadRequest) param;
            LoadResult res = (LoadResult) result;
            if (req.showingFolders) {
                if (isShowingFolders()) {
                    folderAdapter.setAllItems(res.folders);
                    emptyViewHelper.showEmpty(mAdapter.getItemCount() == 0);
                }
            } else {
                if (!isShowingFolders()) {
                    // The sort key comes from preferences only for sets that isSelectableSet
                    // accepts, and is null otherwise.
                    String sortKey = MusicSetUtil.isSelectableSet(req.currentSet) ?
                            MusicPreferences.getInstance().getSortStyle(req.currentSet.getId(), true) : null;
                    musicAdapter.setMusicsWithSort(res.musics, sortKey);
                    // Runs after the list is set, so the target set's songs show as already
                    // checked.
                    musicAdapter.setSelectedMusics(res.initialMusics);
                    emptyViewHelper.showEmpty(mAdapter.getItemCount() == 0);
                    ViewUtils.setGone(layoutBottomInfo, mAdapter.getItemCount() == 0);
                    // The spinner is rebuilt with the loaded sets on every song load.
                    setupSpinner(res.sets, req.currentSet.getId() == -6);
                }
            }
            // Runs even when the result was not applied, so the bar matches the adapter now shown.
            updateIndexBar();
            return;
        }
        if (param instanceof AddSongsRequest) {
            // Closes the waiting dialog opened by confirmSelection, returns the target set with
            // RESULT_OK and finishes.
            DialogManager.dismiss();
            if (init != null) {
                Intent intent = new Intent();
                intent.putExtra("KEY_MUSIC_SET", init);
                setResult(RESULT_OK, intent);
            }
            finish();
            AddSongsResult res = (AddSongsResult) result;
            if (res.success) {
                // Delays the queue refresh by 1000 ms when more than 1000 songs were added: 1500
                // songs give 1000 ms, and exactly 1000 give 0.
                MainHandler.getInstance().postDelayed(() -> PlayerManager.getInstance().refreshQueue(), res.count > 1000 ? 1000 : 0);
            }
        }
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        emptyViewHelper.applyTheme(theme);
        // Themes the list divider through ThemeManager under its tag.
        ThemeManager.getInstance().applyTheme(recyclerView, DialogStyle.DIVIDER, "TAG_RECYCLER_DIVIDER");
    }

    @Override
    protected void onDestroy() {
        DialogManager.dismiss();
        if (recyclerIndexHelper != null) {
            recyclerIndexHelper.release();
        }
        super.onDestroy();
    }

    /**
     * Built by confirmSelection from a copy of the selection, with init as the target.
     */
    private static class AddSongsRequest {
        List<Music> songs;

        MusicSet set;
    }

    private static class AddSongsResult {
        boolean success;

        int count;
    }

    /**
     * An empty selection shows a toast and sends nothing; otherwise a waiting dialog opens, and
     * onDataLoaded closes it when the add completes.
     */
    private void confirmSelection() {
        AddSongsRequest req = new AddSongsRequest();
        if (musicAdapter.getSelectedCount() == 0) {
            ToastUtil.show(this, R.string.select_musics_empty);
            return;
        }
        req.songs = new ArrayList<>(musicAdapter.getSelected());
        if (init == null) {
            return;
        }
        req.set = init;
        DialogUtil.show(ActivityMusicSelect.this, DialogFactory.createWaitingDialog(this, getString(R.string.common_waiting)));
        loadData(req);
    }

    // 弹出排序菜单
    private void showSortMenu(View v) {
        // The song sort menu depends on currentSet; the folder sort menu does not.
        if (!isShowingFolders()) {
            ColorUtils.showMusicSortMenu(this, currentSet, v);
        } else {
            ColorUtils.showFolderSortMenu(this, v);
        }
    }


    /**
     * Rebuilds spinnerLevel and the entries together. For a set with id -6 only the loaded sets
     * are listed; otherwise all songs (renamed), favourites, recently played and recently added
     * come first, then the loaded sets, and init is removed by equality.
     */
    private void setupSpinner(List<MusicSet> musicSets, boolean isSpecialSet) {
        spinnerLevel.clear();
        if (isSpecialSet) {
            if (musicSets != null) {
                spinnerLevel.addAll(musicSets);
            }
        } else {
            List<MusicSet> mMusicSets = spinnerLevel;
            MusicSet set = MusicSetUtil.songsSet(this);
            set.setName(getString(R.string.all_songs));
            mMusicSets.add(set);
            mMusicSets.add(MusicSetUtil.favoriteSet(this));
            mMusicSets.add(MusicSetUtil.recentPlayedSet(this));
            mMusicSets.add(MusicSetUtil.recentAddedSet(this));

            if (musicSets != null) {
                mMusicSets.addAll(musicSets);
            }
            mMusicSets.remove(init);
        }
        String[] setNames = new String[spinnerLevel.size()];
        // Stays -1 when currentSet is not among the entries; with duplicates, the last match wins.
        int position = -1;
        for (int i = 0; i < spinnerLevel.size(); i++) {
            setNames[i] = MusicSetUtil.getMusicSetFolderName(spinnerLevel.get(i));
            if (ObjectUtil.isEqual(currentSet, spinnerLevel.get(i))) {
                position = i;
            }

        }
        setSpinner.setEntries(setNames);
        setSpinner.setSelection(position);
    }


    @Override
    public void afterTextChanged(Editable s) {
        // A null or empty text becomes ""; otherwise the lower-cased text goes to whichever
        // adapter is showing, and the clear button, empty view, bottom bar and index bar follow
        // its item count.
        String key = ObjectUtil.isEmpty(s) ? "" : s.toString().toLowerCase();
        mAdapter.setKeyword(key);
        ViewUtils.setGone(btnSearchClear, TextUtils.isEmpty(s));
        emptyViewHelper.showEmpty(mAdapter.getItemCount() == 0);
        ViewUtils.setGone(layoutBottomInfo, mAdapter.getItemCount() == 0);
        updateIndexBar();
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        currentSet = spinnerLevel.get(position);
        updateSortMenu();
        reloadData();
    }

    @Override
    public boolean applyThemeToView(Theme theme, Object viewType, View view) {
        // Handles themed views by their type tag and returns true for each tag it handles; others
        // go to the base class.
        if ("selectAll".equals(viewType)) {
            // The two branches differ only in the middle color, which is the text color when tint
            // equals the theme color and the theme color otherwise.
            if (theme.getTint() == theme.getColor()) {
                int color = ColorUtils.getIconColor(theme.isLightText());
                androidx.core.widget.ImageViewCompat.setImageTintList((ImageView) view,
                        ColorUtil.createColorStateList(color, theme.getTextColor(), color));
            } else {
                int color = ColorUtils.getIconColor(theme.isLightText());
                androidx.core.widget.ImageViewCompat.setImageTintList((ImageView) view,
                        ColorUtil.createColorStateList(color, theme.getColor(), color));
            }

            return true;
        } else if ("editTextBackground".equals(viewType)) {
            // Rounded 8dp background, translucent black for light-text themes and translucent
            // white otherwise.
            ViewUtils.setBackground(view, DrawableUtil.createRoundDrawable(DensityUtil.dp2px(view.getContext(), 8), theme.isLightText() ? 0x14000000 : 0x14ffffff));
            return true;
        } else if ("titleColor".equals(viewType)) {
            // The hint uses the text color at alpha 128, about half opacity.
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getTextColor());
                ((TextView) view).setHintTextColor(androidx.core.graphics.ColorUtils.setAlphaComponent(theme.getTextColor(), 128));
            } else if (view instanceof ImageView) {
                androidx.core.widget.ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getTextColor()));
            }
            return true;
        } else if ("selectBox".equals(viewType)) {
            // Non-ImageView select boxes are left untinted but still count as handled.
            if (view instanceof ImageView) {
                int color = ColorUtils.getIconColor(theme.isLightText());
                androidx.core.widget.ImageViewCompat.setImageTintList((ImageView) view,
                        ColorUtil.createColorStateList(color, theme.getColor(), color));
            }
            return true;
        } else if ("buttonConfirm".equals(viewType)) {
            ViewUtils.setBackground(view, DrawableUtil.createRoundSelector(
                    theme.getColor(), 0x33ffffff, 1000));
            return true;
        }
        return super.applyThemeToView(theme, viewType, view);
    }

    @Override
    public void onClick(View v) {
        // Clearing the text fires afterTextChanged, which resets the adapter's keyword.
        if (v.getId() == R.id.search_edit_clear) {
            etSearch.setText("");
        } else if (v.getId() == R.id.main_info_selectall) {
            // Toggles the icon and applies that state to every song; the count listener then
            // re-syncs the icon.
            v.setSelected(!v.isSelected());
            musicAdapter.selectAll(v.isSelected());
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Hides the keyboard whenever the window loses focus.
        if (!hasFocus) {
            KeyboardUtil.hideKeyboard(etSearch, this);
        }
    }
}
