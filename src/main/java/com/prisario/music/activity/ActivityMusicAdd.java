/*
 * Lets the user pick a playlist to add a list of tracks to. A static start method stores the
 * tracks in ArgumentCache under the key FragmentMusicAdd and launches the activity. initView reads
 * them back, and onSaveInstanceState stores them again under the same key. reloadData fetches
 * playlists on BackgroundExecutor and hands them to MusicSetAdapter on the UI thread. Tapping a
 * row adds the tracks to that set in the database, notifies PlayerManager, shows a toast and
 * finishes with a result.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import image.ImageLoader;
import player.PlayerManager;
import com.prisario.music.view.CustomToolbarLayout;
import com.prisario.music.view.recycle.RecycleAdapter;
import com.prisario.music.view.recycle.WrapContentLinearLayoutManager;
import util.ArgumentCache;
import util.ToastUtil;

import data.BackgroundExecutor;
import data.MusicDatabase;
import app.dialog.NewPlaylistDialog;
import app.common.MusicSetUtil;
import image.DefaultArtProvider;

import java.util.ArrayList;
import java.util.List;

import media.music.musicplayer.mp3player.R;

public class ActivityMusicAdd extends BaseActivity {
    /**
     * Stays null when initView exits early because no list was cached; reloadData's UI callback
     * checks for that before using it.
     */
    private MusicSetAdapter adapter;
    /**
     * Tracks to be added, read once in initView and used by both the new-playlist menu item and
     * every row click.
     */
    private List<Music> musicList;

    /**
     * Wraps one track in a single-element list and starts without asking for a result.
     */
    public static void startWithMusic(Activity activity, Music music) {
        ArrayList<Music> musics = new ArrayList<>(1);
        musics.add(music);
        startWithMusics(activity, musics, 0);
    }

    public static void startWithMusicSet(Activity activity, MusicSet musicSet) {
        // The set's tracks are queried from MusicDatabase on the calling thread before the
        // activity is started.
        startWithMusics(activity, MusicDatabase.getInstance().getMusicList(musicSet), 0);
    }

    public static void startWithMusics(Activity activity, List<Music> musics, int requestCode) {
        Intent intent = new Intent(activity, ActivityMusicAdd.class);
        // The list is handed over through DataHolder instead of the intent extras
        ArgumentCache.put("FragmentMusicAdd", musics);
        // A requestCode of 0 means no result is wanted, so 0 cannot serve as a real request code
        // through this method.
        if (requestCode != 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_add;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_fragment_music_add, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.menu_new_list) {
            NewPlaylistDialog.newInstanceWithNames(musicList, 2).show(getSupportFragmentManager(), null);
        }
        // The new-playlist item is not reported as consumed here; the base class's answer is
        // returned for every item.
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        musicList = (List<Music>) ArgumentCache.get("FragmentMusicAdd", true);
        // Without a cached list there is nothing to add, so the screen closes before any view or
        // adapter is set up.
        if (musicList == null) {
            onBackPressed();
            return;
        }
        ((CustomToolbarLayout) view.findViewById(R.id.custom_toolbar_layout)).setup(this, R.string.add_to_list);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        adapter = new MusicSetAdapter(getLayoutInflater());
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this, 1, false));
        recyclerView.setAdapter(adapter);
        reloadData();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the list again under the same key, so a recreated activity can read it back in
        // initView.
        ArgumentCache.put("FragmentMusicAdd", musicList);
    }

    @Override
    public void reloadData() {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The playlist query runs off the UI thread; only the adapter update is posted
                // back with runOnUiThread.
                final List<MusicSet> musicSets = MusicDatabase.getInstance().getPlaylists(true);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null) {
                            adapter.setMusicSets(musicSets);
                        }
                    }
                });
            }
        });
    }

    private class MusicSetAdapter extends RecycleAdapter {
        private LayoutInflater inflater;
        private List<MusicSet> musicSets;

        public MusicSetAdapter(LayoutInflater layoutInflater) {
            inflater = layoutInflater;
        }

        @Override
        public int getDataCount() {
            return musicSets != null ? musicSets.size() : 0;
        }

        @Override
        public int getItemViewType(int i) {
            // Position 1 reports view type 3 and every other position the base type;
            // createDataHolder ignores the type, so all rows inflate the same layout.
            return i == 1 ? 3 : super.getItemViewType(i);
        }

        @Override
        public void bindDataHolder(RecycleAdapter.RecycleViewHolder recycleViewHolder, int i) {
            MusicSetViewHolder musicSetViewHolder = (MusicSetViewHolder) recycleViewHolder;
            MusicSet musicSet = musicSets.get(i);
            musicSetViewHolder.musicSet = musicSet;
            // The set with id 1 shows a fixed resource image, while other sets load their own
            // image with a different default art as fallback.
            if (musicSet.getId() == 1) {
                ImageLoader.loadResource(musicSetViewHolder.albumView, DefaultArtProvider.getDefaultArt(1, false));
            } else {
                ImageLoader.loadMusicSetImage(musicSetViewHolder.albumView, musicSet, DefaultArtProvider.getDefaultArt(2, false));
            }
            musicSetViewHolder.titleView.setText(musicSet.getName());
            musicSetViewHolder.artistView.setText(MusicSetUtil.formatSongCount(musicSet.getMusicCount()));
            musicSetViewHolder.menuView.setOnClickListener(musicSetViewHolder);
        }

        @Override
        public MusicSetViewHolder createDataHolder(ViewGroup viewGroup, int i) {
            return new MusicSetViewHolder(inflater.inflate(R.layout.fragment_album_list_item, viewGroup, false));
        }

        public void setMusicSets(List<MusicSet> list) {
            musicSets = list;
            notifyDataSetChanged();
        }
    }

    private class MusicSetViewHolder extends RecycleAdapter.RecycleViewHolder implements View.OnClickListener {
        ImageView albumView;
        TextView artistView;
        MusicSet musicSet;
        ImageView menuView;
        TextView titleView;

        @Override
        public void onClick(View view) {
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // Runs on the background thread because addMusicsToSet writes to the database;
                    // an empty or missing list only shows a toast and leaves the screen open.
                    if (musicList == null || musicList.isEmpty()) {
                        ToastUtil.show(ActivityMusicAdd.this, R.string.list_is_empty);
                        return;
                    }
                    // An addedCount of 0 means nothing new went into the set, which picks the
                    // list_contains_music toast below instead of set_fav_tips.
                    int addedCount = MusicDatabase.getInstance().addMusicsToSet(musicList, musicSet);
                    // For the set with id 1, each track's favorite field is also set to that id,
                    // and PlayerManager receives the updated tracks.
                    if (musicSet.getId() == 1) {
                        for (Music music : musicList) {
                            music.setFavorite(musicSet.getId());
                        }
                        PlayerManager.getInstance().updateMusics(musicList);
                    }
                    PlayerManager.getInstance().notifyMusicListChanged();
                    ToastUtil.show(ActivityMusicAdd.this, addedCount != 0 ? R.string.set_fav_tips : R.string.list_contains_music);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // -1 is Activity.RESULT_OK, delivered to a caller that started with a
                            // nonzero requestCode; setResult and finish are posted to the UI
                            // thread.
                            setResult(-1, new Intent());
                            finish();
                        }
                    });
                }
            });
        }

        public MusicSetViewHolder(View view) {
            super(view);
            albumView = (ImageView) view.findViewById(R.id.music_item_album);
            menuView = (ImageView) view.findViewById(R.id.music_item_menu);
            titleView = (TextView) view.findViewById(R.id.music_item_title);
            artistView = (TextView) view.findViewById(R.id.music_item_artist);
            // The whole row is the click target, and the menu icon is hidden even though its
            // listener is set during binding.
            itemView.setOnClickListener(this);
            menuView.setVisibility(View.GONE);
        }
    }
}
