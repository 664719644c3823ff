/*
 * Shows the songs of musicSet as a single list section, loaded in the background and set as the
 * adapter's only section. A search entered before loading ends is applied once. Tapping a song
 * plays it inside this list, or opens its detail dialog from the menu view. Taps on items that are
 * not songs are ignored.
 */
package app.fragment;

import android.view.View;

import app.base.BaseListFragment;
import app.common.MusicPreferences;
import data.MusicDatabase;
import app.dialog.MusicDetailDialog2;
import app.list.ItemData;
import app.list.MusicAdapter;
import app.list.MusicSetItem;
import app.list.SongItem;
import player.PlayerManager;
import util.ClickUtil;

import com.prisario.music.entity.Music;
import com.lb.library.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

import media.music.musicplayer.mp3player.R;

public class SongsPageFragment extends BaseListFragment {

    public static SongsPageFragment newInstance() {
        return new SongsPageFragment();
    }

    private List collectPlayableMusic(MusicAdapter adapter, boolean random) {
        // Reads only the single section. Random mode takes getAllItems and other modes take
        // getDisplayItems. The result is null when nothing is there or the first entry is not a
        // SongItem.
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
        // playMusic is ignored and every row is rebound.
        adapter.notifyItemRangeChanged(0, adapter.getItemCount());
    }

    @Override
    protected Object loadInBackground(Object arg) {
        List songs = MusicDatabase.getInstance().getMusicList(musicSet);
        MusicSetItem musicSetItem = new MusicSetItem(R.string.songs);
        musicSetItem.setMusicList(songs);
        // The section is always expanded, because a reload here keeps no earlier state.
        musicSetItem.setExpanded(true);
        return musicSetItem;
    }

    @Override
    protected void onDataLoaded(Object arg, Object result) {
        loadingHelper.setLoading(false);
        // The single result is wrapped in a one-element list, since the adapter takes a list of
        // sections.
        ArrayList datas = new ArrayList(1);
        datas.add((MusicSetItem) result);
        adapter.setSections(datas);
        // The pending search is applied once and then cleared.
        if (pendingSearch != null) {
            adapter.setSearchText(pendingSearch);
            pendingSearch = null;
        }
        dataLoaded = true;
        updateViewState();
    }

    @Override
    public void onItemClick(View v, ItemData holder) {
        hideKeyboard();
        // Taps on anything that is not a song are ignored.
        if (holder.isMusicItem()) {
            Music music = ((SongItem) holder).getMusic();
            if (v.getId() == R.id.music_item_menu) {
                if (ClickUtil.canClick()) {
                    MusicDetailDialog2.newInstance(music, musicSet).show(getHostFragmentManager(), null);
                }
            } else {
                int playModel = MusicPreferences.getInstance().getPlayMode();
                boolean random = playModel == 1;
                List musicList = collectPlayableMusic(adapter, random);
                // musicList may be null, and the tapped music and the 2 are passed to the player
                // as they are.
                PlayerManager.getInstance().play(musicList, music, 2);
            }
        }
    }
}
