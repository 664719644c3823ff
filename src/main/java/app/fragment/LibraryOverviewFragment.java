/*
 * Builds a library overview list of five sections: songs, albums, artists, folders and playlists.
 * The database work runs in loadInBackground, and onDataLoaded applies the result to the adapter.
 * reloadItems passes the current sections into that load so the songs section keeps its expanded
 * state. Tapping a song plays it inside the songs section's list, and tapping a set opens its
 * related page. The menu view of either item type opens a dialog. onCategorySelected turns a
 * section title into a tab id and asks a parent SearchFragment to switch to that tab.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.base.BaseListFragment;
import app.common.MusicPreferences;
import data.MusicDatabase;
import app.dialog.MusicDetailDialog2;
import app.dialog.MusicSetMenuDialog;
import app.list.AlbumItem;
import app.list.ItemData;
import app.list.MusicAdapter;
import app.list.MusicSetItem;
import app.list.SongItem;
import player.PlayerManager;
import util.ClickUtil;
import util.DensityUtil;
import com.prisario.music.view.SpaceItemDecoration;

import com.prisario.music.activity.ActivityRelativeAlbum;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.lb.library.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

import media.music.musicplayer.mp3player.R;

public class LibraryOverviewFragment extends BaseListFragment {

    public static LibraryOverviewFragment newInstance() {
        return new LibraryOverviewFragment();
    }

    /** 从 MusicSetItem 中收集可播放的音乐列表，返回 null 表示无法播放 */
    private List collectPlayableMusic(MusicAdapter adapter, boolean random) {
        // Only section 0 is read, and loadInBackground always puts the songs section there. Random
        // mode takes getAllItems and any other mode takes getDisplayItems. The result is null when
        // there are no sections, the list is empty, or its first entry is not a SongItem.
        List itemDatas = adapter.getSections();
        if (CollectionUtil.size(itemDatas) == 0) return null;
        MusicSetItem musicSetItem = (MusicSetItem) itemDatas.get(0);
        List datas = random ? musicSetItem.getAllItems() : musicSetItem.getDisplayItems();
        if (CollectionUtil.size(datas) == 0) return null;
        if (!(datas.get(0) instanceof SongItem)) return null;
        return CollectionUtil.map(datas, input -> ((SongItem) input).getMusic());
    }

    @Override
    public void refreshAllItems(Music playMusic) {
        // playMusic is ignored: every row is rebound instead of finding the row of the playing
        // track.
        adapter.notifyItemRangeChanged(0, adapter.getItemCount());
    }

    @Override
    protected void reloadItems() {
        // A copy of the current sections becomes the background argument. With no sections yet the
        // copy is empty, and the songs section then starts expanded.
        List datas = new ArrayList();
        if (adapter.getSectionCount() > 0) {
            datas.addAll(adapter.getSections());
        }
        super.loadData(datas);
    }

    @Override
    protected Object loadInBackground(Object arg) {
        List oldDatas = (List) arg;
        List datas = new ArrayList<>(4);
        MusicSetItem songItem = new MusicSetItem(R.string.songs);
        songItem.setMusicList(MusicDatabase.getInstance().getMusicList(musicSet));
        // Keeps the old first section's expanded flag, so a collapsed songs section stays
        // collapsed after a reload. The four set sections below are always expanded.
        songItem.setExpanded(oldDatas.size() > 0 ? ((MusicSetItem) oldDatas.get(0)).isExpanded() : true);
        datas.add(songItem);

        // The negative set-type arguments go to MusicDatabase as they are. Each result becomes one
        // section, in a fixed order after songs.
        ArrayList albums = MusicDatabase.getInstance().getMusicSets(-5);
        MusicSetItem albumSetItem = new MusicSetItem(R.string.albums);
        albumSetItem.setMusicSetList(albums);
        albumSetItem.setExpanded(true);
        datas.add(albumSetItem);

        ArrayList artists = MusicDatabase.getInstance().getMusicSets(-4);
        MusicSetItem artistSetItem = new MusicSetItem(R.string.artists);
        artistSetItem.setMusicSetList(artists);
        artistSetItem.setExpanded(true);
        datas.add(artistSetItem);

        ArrayList folders = MusicDatabase.getInstance().getMusicSets(-6);
        MusicSetItem folderSetItem = new MusicSetItem(R.string.folders);
        folderSetItem.setMusicSetList(folders);
        folderSetItem.setExpanded(true);
        datas.add(folderSetItem);

        ArrayList playlists = MusicDatabase.getInstance().getPlaylists(true);
        MusicSetItem playlistSetItem = new MusicSetItem(R.string.playlists);
        playlistSetItem.setMusicSetList(playlists);
        playlistSetItem.setExpanded(true);
        datas.add(playlistSetItem);

        return datas;
    }

    @Override
    protected void initView(View view, LayoutInflater _inflater, Bundle savedInstanceState) {
        super.initView(view, _inflater, savedInstanceState);
        // 8 dp becomes pixels for the activity's density, for example 24 px at a density of 3.0.
        recyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtil.dp2px(activity, 8f)));
    }

    @Override
    protected void onDataLoaded(Object arg, Object result) {
        loadingHelper.setLoading(false);
        adapter.setSections((List) result);
        // A search entered before the data arrived is applied once and then cleared, so a later
        // load does not apply it again.
        if (pendingSearch != null) {
            adapter.setSearchText(pendingSearch);
            pendingSearch = null;
        }
        // The flag is set before updateViewState so the view state sees the data as loaded.
        dataLoaded = true;
        updateViewState();
    }

    @Override
    public void onItemClick(View v, ItemData holder) {
        hideKeyboard();
        if (holder.isMusicItem()) {
            // 点击歌曲 → 播放或打开歌曲菜单
            Music music = ((SongItem) holder).getMusic();
            if (v.getId() == R.id.music_item_menu) {
                // The dialog opens only when ClickUtil.canClick allows it.
                if (ClickUtil.canClick()) {
                    MusicDetailDialog2.newInstance(music, musicSet)
                            .show(getHostFragmentManager(), null);
                }
            } else {
                int playModel = MusicPreferences.getInstance().getPlayMode();
                boolean random = playModel == 1;
                List musicList = collectPlayableMusic(adapter, random);
                // musicList may be null when collectPlayableMusic finds nothing to play. The
                // tapped music and the 2 are passed to the player as they are.
                PlayerManager.getInstance().play(musicList, music, 2);
            }
        } else {
            // 点击音乐集 → 打开关联页面或显示菜单
            MusicSet musicSet = ((AlbumItem) holder).getMusicSet();
            if (v.getId() == R.id.music_item_menu) {
                if (ClickUtil.canClick()) {
                    MusicSetMenuDialog.newInstance(musicSet)
                            .show(getHostFragmentManager(), null);
                }
            } else {
                ActivityRelativeAlbum.startWithSet(activity, musicSet, true);
            }
        }
    }

    @Override
    protected boolean isSearchable() {
        return true;
    }

    @Override
    public void onCategorySelected(int title) {
        // 将卡片标题映射到详细库 Tab 的 tabId
        int tabId;
        if (title == R.string.songs) {
            tabId = 1;        // 歌曲
        } else if (title == R.string.albums) {
            tabId = 2;        // 专辑
        } else if (title == R.string.artists) {
            tabId = 3;        // 艺人
        } else if (title == R.string.folders) {
            tabId = 4;        // 文件夹
        } else if (title == R.string.playlists) {
            tabId = 5;        // 播放列表
        } else {
            // Any title not listed falls back to tab 1, the songs tab.
            tabId = 1;
        }
        // 通知 SearchFragment 切换到详细库
        Fragment parent = getParentFragment();
        // Outside a SearchFragment parent the selection does nothing.
        if (parent instanceof SearchFragment) {
            ((SearchFragment) parent).selectTab(tabId);
        }
    }
}
