/*
 * Lists one group of music sets (albums, artists, folders or playlists) as a single expanded
 * section in a BaseListFragment. newInstance stores the group id in the arguments, and initView
 * reads it back before the base setup runs. loadInBackground queries MusicDatabase for that group,
 * and onDataLoaded hands the section to the adapter and applies any search that arrived while
 * loading. Clicks open either the set's menu dialog or the set's detail activity.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import app.base.BaseListFragment;

import app.list.AlbumItem;
import app.list.ItemData;
import app.list.MusicSetItem;

import com.prisario.music.activity.ActivityRelativeAlbum;
import com.prisario.music.entity.MusicSet;

import util.ClickUtil;

import app.dialog.MusicSetMenuDialog;

import data.MusicDatabase;

import java.util.ArrayList;

import media.music.musicplayer.mp3player.R;

public class MusicSetFragment extends BaseListFragment {
    /**
     * -5 selects albums, -4 artists, -6 folders, and any other value playlists; for example, 100
     * from SearchFragment takes the playlist branch.
     */
    private int setId;

    public static MusicSetFragment newInstance(int id) {
        MusicSetFragment listFragment = new MusicSetFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("setId", id);
        listFragment.setArguments(bundle);
        return listFragment;
    }

    @Override
    protected Object loadInBackground(Object param) {
        MusicSetItem musicSetItem;
        ArrayList<MusicSet> sets;
        if (setId == -5) {
            musicSetItem = new MusicSetItem(R.string.albums);
            sets = MusicDatabase.getInstance().getMusicSets(-5);
        } else if (setId == -4) {
            musicSetItem = new MusicSetItem(R.string.artist);
            sets = MusicDatabase.getInstance().getMusicSets(-4);
        } else if (setId == -6) {
            musicSetItem = new MusicSetItem(R.string.folder);
            sets = MusicDatabase.getInstance().getMusicSets(-6);
        } else {
            musicSetItem = new MusicSetItem(R.string.playlists);
            sets = MusicDatabase.getInstance().getPlaylists(true);
        }
        musicSetItem.setMusicSetList(sets);
        musicSetItem.setExpanded(true);
        return musicSetItem;
    }

    @Override
    protected void initView(View view, LayoutInflater layoutInflater, Bundle bundle) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Read before super.initView so the id is set before the base setup; a missing
            // argument falls back to albums (-5).
            setId = arguments.getInt("setId", -5);
        } else {
            setId = -5;
        }
        super.initView(view, layoutInflater, bundle);
    }

    @Override
    protected void onDataLoaded(Object param, Object result) {
        loadingHelper.setLoading(false);
        // The adapter takes a list of sections; here it always holds exactly the one loaded
        // section.
        ArrayList<ItemData> items = new ArrayList(1);
        items.add((MusicSetItem) result);
        adapter.setSections(items);
        // A search typed before the data arrived is applied once and then cleared.
        if (pendingSearch != null) {
            adapter.setSearchText(pendingSearch);
            this.pendingSearch = null;
        }
        // Set before updateViewState so the empty view reflects the loaded state.
        dataLoaded = true;
        updateViewState();
    }

    @Override
    public void onItemClick(View view, ItemData item) {
        hideKeyboard();
        // Every item in this list is expected to be an AlbumItem carrying its MusicSet.
        MusicSet musicSet = ((AlbumItem) item).getMusicSet();
        // The menu view opens the set's menu dialog, guarded by ClickUtil; any other click opens
        // ActivityRelativeAlbum for the set.
        if (view.getId() == R.id.music_item_menu) {
            if (ClickUtil.canClick()) {
                MusicSetMenuDialog.newInstance(musicSet).show(getHostFragmentManager(), null);
            }
        } else {
            ActivityRelativeAlbum.startWithSet(activity, musicSet, true);
        }

    }
}
