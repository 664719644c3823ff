/*
 * Lets the user add a list of songs to one or more playlists. A caller puts the songs in
 * ArgumentCache under "key_select_music" and starts the screen, and initView copies them into
 * selectedMusics and builds the list. reloadData passes a copy to loadData; loadInBackground marks
 * each playlist that already holds all those songs, and onDataLoaded hands the playlists to
 * PlaylistAdapter. The adapter's selectedSets is shared by the row holders and
 * addSelectedToPlaylists, which writes the songs off the main thread and then finishes with
 * RESULT_OK.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import image.DefaultArtProvider;
import image.ImageLoader;

import app.common.MusicSetUtil;
import app.dialog.NewPlaylistDialog;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.WrapContentLinearLayoutManager;
import com.lb.library.CollectionUtil;

import skin.Theme;
import theme.ThemeManager;

import util.ArgumentCache;
import util.ClickUtil;
import util.DensityUtil;
import util.DrawableUtil;
import util.StatusBarUtil;
import util.ToastUtil;
import util.ViewUtils;

import data.BackgroundExecutor;
import data.MusicDatabase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import media.music.musicplayer.mp3player.R;

import player.PlayerManager;

public class ActivityPlaylistSelect extends BaseActivity {
    private PlaylistAdapter adapter;
    /**
     * Final list, refilled in place from ArgumentCache in initView and saved back there in
     * onSaveInstanceState.
     */
    private final List selectedMusics = new ArrayList();
    /**
     * Stays true unless the launching intent carries "IncludeFavorite", so startForResult, which
     * sets no extra, always lists the favourites set.
     */
    private boolean includeFavorite = true;
    private View addButton;

    /**
     * Checks that there are songs, then that at least one playlist is chosen, and shows a toast
     * and stops if either list is empty.
     */
    private void addSelectedToPlaylists() {
        List list = selectedMusics;
        if (list == null || list.isEmpty()) {
            ToastUtil.show(this, R.string.select_musics_empty);
            return;
        }
        // Snapshot of the chosen sets, so taps on rows during the background write cannot change
        // the set the worker thread reads.
        final List selectedList = new ArrayList<>(adapter.getSelectedSets());
        if (selectedList.isEmpty()) {
            ToastUtil.show(this, R.string.select_playlist_empty);
            return;
        }
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                boolean succeed = MusicDatabase.getInstance().addMusicsToSets(ActivityPlaylistSelect.this.selectedMusics, selectedList);
                // The set with id 1 is the one bindSet shows as "my favorite"; contains relies on
                // MusicSet equality treating a new MusicSet(1) as that set.
                if (selectedList.contains(new MusicSet(1))) {
                    for (Music music : (List<Music>) ActivityPlaylistSelect.this.selectedMusics) {
                        music.setFavorite(1);
                    }
                    // The updated songs are handed to PlayerManager after their favourite flag is
                    // set.
                    PlayerManager.getInstance().updateMusics(ActivityPlaylistSelect.this.selectedMusics);
                }
                // Finishing, the result and the toast touch the UI, so they are posted back to the
                // main thread after the database write.
                ActivityPlaylistSelect.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ActivityPlaylistSelect.this.setResult(Activity.RESULT_OK, new Intent());
                        ActivityPlaylistSelect.this.finish();
                        PlayerManager.getInstance().notifyMusicListChanged();
                        // The toast shows success if addMusicsToSets reported success, and
                        // otherwise the "list contains music" message.
                        ToastUtil.show(ActivityPlaylistSelect.this, succeed ? R.string.succeed : R.string.list_contains_music);
                    }
                });
            }
        });
    }

    /**
     * Wraps a single song in a one-item list and always includes the favourites set.
     */
    public static void startForMusic(Activity activity, Music music) {
        List list = new ArrayList(1);
        list.add(music);
        startForMusicList(activity, list, true);
    }

    /**
     * Starts for a result, so the caller receives RESULT_OK in onActivityResult after a successful
     * add.
     */
    public static void startForResult(Activity activity, List list, int requestCode) {
        ArgumentCache.put("key_select_music", list);
        activity.startActivityForResult(new Intent(activity, ActivityPlaylistSelect.class), requestCode);
    }

    public static void startForMusicList(Activity activity, List list, boolean includeFavorite) {
        ArgumentCache.put("key_select_music", list);
        Intent intent = new Intent(activity, ActivityPlaylistSelect.class);
        intent.putExtra("IncludeFavorite", includeFavorite);
        activity.startActivity(intent);
    }

    /**
     * Passes a copy so the background load never iterates selectedMusics while it is being
     * refilled.
     */
    @Override
    public void reloadData() {
        loadData(new ArrayList<>(selectedMusics));
    }

    /**
     * Gives the view tagged "buttonConfirm" a round selector in the theme colour and returns true
     * to mark it handled; every other tag goes to the base class.
     */
    @Override
    public boolean applyThemeToView(Theme theme, Object obj, View view) {
        if ("buttonConfirm".equals(obj)) {
            ViewUtils.setBackground(view, DrawableUtil.createRoundSelector(theme.getColor(), 0x33FFFFFF, 1000.0f));
            return true;
        }
        return super.applyThemeToView(theme, obj, view);
    }

    /**
     * Only adds the set to the selection, never removes it; before initView the adapter is null
     * and the call does nothing.
     */
    public void onPlaylistSetToggled(MusicSet set) {
        if (adapter != null) {
            adapter.selectSet(set);
        }
    }

    @Override
    protected void initView(View view, Bundle bundle) {
        if (getIntent() != null) {
            includeFavorite = getIntent().getBooleanExtra("IncludeFavorite", true);
        }
        // The cached song list is copied into selectedMusics rather than kept, since
        // selectedMusics is final.
        Object selected = ArgumentCache.get("key_select_music", true);
        if (selected != null) {
            selectedMusics.clear();
            selectedMusics.addAll((List) selected);
        }
        StatusBarUtil.applyStatusBarHeight(view.findViewById(R.id.status_bar_space));
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.add_to_list);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityPlaylistSelect.this.onBackPressed();
            }
        });
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this, 1, false));
        recyclerView.setHasFixedSize(true);
        PlaylistAdapter playlistAdapter = new PlaylistAdapter(getLayoutInflater());
        adapter = playlistAdapter;
        recyclerView.setAdapter(playlistAdapter);
        addButton = view.findViewById(R.id.add_to_list);
        addButton.setOnClickListener(v -> addSelectedToPlaylists());
        // Chosen sets saved by onSaveInstanceState are restored before the data load, so rows
        // bound later already show their check state.
        Object restored = ArgumentCache.get("key_select_set", true);
        if (restored != null) {
            adapter.restoreSelection((Set) restored);
        }
        reloadData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_to_playlist;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values go into ArgumentCache rather than the Bundle; the adapter's live set object
        // is stored, not a copy.
        ArgumentCache.put("key_select_music", selectedMusics);
        ArgumentCache.put("key_select_set", adapter.getSelectedSets());
    }

    /**
     * For each playlist, asks the database for its songs and tags the set "disabled" when they
     * contain every selected song. Example: selecting A and B disables a playlist holding A, B and
     * C but not one holding only A. With an empty selection, containsAll is true, so every
     * playlist is marked.
     */
    @Override
    protected Object loadInBackground(Object obj) {
        List selectedList = (List) obj;
        List sets = MusicDatabase.getInstance().getPlaylists(includeFavorite);
        for (MusicSet set : (List<MusicSet>) sets) {
            if (MusicDatabase.getInstance().getMusicList(set).containsAll(selectedList)) {
                set.setExtra("disabled");
            }
        }
        return sets;
    }

    /**
     * The add button is enabled only while at least one playlist is chosen.
     */
    public void updateSelectionCount(int count) {
        ViewUtils.setEnabled(addButton, count != 0);
    }

    @Override
    protected void onDataLoaded(Object key, Object data) {
        if (adapter != null) {
            adapter.setItems((List) data);
        }
    }

    /**
     * Row 0 is a header that opens the new-playlist dialog; rows from 1 on show playlists, so
     * every playlist index is the row position minus one.
     */
    private class PlaylistAdapter extends RecyclerView.Adapter {
        private List items;
        private final Set selectedSets = new HashSet();
        private LayoutInflater inflater;

        public PlaylistAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        /**
         * Adds the set, refreshes every row so its checkbox updates, and syncs the add button's
         * selected and enabled states with the new count.
         */
        public void selectSet(MusicSet set) {
            selectedSets.add(set);
            addButton.setSelected(selectedSets.size() > 0);
            notifyDataSetChanged();
            updateSelectionCount(selectedSets.size());
        }

        public Set getSelectedSets() {
            return selectedSets;
        }

        public void setItems(List list) {
            items = list;
            notifyDataSetChanged();
        }

        /**
         * Replaces the whole selection with the given set and refreshes the rows and the add
         * button like selectSet.
         */
        public void restoreSelection(Set set) {
            selectedSets.clear();
            selectedSets.addAll(set);
            addButton.setSelected(selectedSets.size() > 0);
            notifyDataSetChanged();
            updateSelectionCount(selectedSets.size());
        }

        @Override
        public int getItemCount() {
            // One extra row for the header; with three playlists there are four rows.
            return CollectionUtil.size(items) + 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ThemeManager.getInstance().applyTheme(holder.itemView);
            // The header has no data to bind; it only gets the theme.
            if (holder.getItemViewType() == 1) {
                return;
            }
            ((PlaylistItemHolder) holder).bindSet((MusicSet) items.get(position - 1));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            if (type == 1) {
                return new PlaylistHeaderHolder(inflater.inflate(R.layout.activity_add_to_playlist_header, parent, false));
            }
            return new PlaylistItemHolder(inflater.inflate(R.layout.activity_add_to_playlist_item, parent, false));
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 1;
            }
            return 2;
        }
    }

    private class PlaylistItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        MusicSet boundSet;
        ImageView albumView;
        ImageView checkBox;
        TextView titleView;
        TextView artistView;

        public PlaylistItemHolder(View itemView) {
            super(itemView);
            albumView = (ImageView) itemView.findViewById(R.id.music_item_album);
            checkBox = (ImageView) itemView.findViewById(R.id.music_item_checkbox);
            titleView = (TextView) itemView.findViewById(R.id.music_item_title);
            artistView = (TextView) itemView.findViewById(R.id.music_item_artist);
            itemView.setOnClickListener(this);
        }

        /**
         * The id 1 set gets fixed art and the localized favourites title; other sets load their
         * own image with a fallback.
         */
        public void bindSet(MusicSet set) {
            boundSet = set;
            if (set.getId() == 1) {
                ImageLoader.loadResource(albumView, DefaultArtProvider.getDefaultArt(1, false));
            } else {
                ImageLoader.loadMusicSetImage(albumView, set, DefaultArtProvider.getDefaultArt(2, false));
            }
            titleView.setText(set.getId() == 1 ? getString(R.string.my_favorite) : set.getName());
            artistView.setText(MusicSetUtil.formatSongCount(set.getMusicCount()));
            // The checkbox reflects the adapter's shared selection, so a recycled holder shows the
            // right state for its new set.
            checkBox.setSelected(adapter.selectedSets.contains(set));
            // Rows tagged "disabled" in loadInBackground cannot be chosen, because their playlist
            // already holds every selected song.
            ViewUtils.setEnabled(itemView, !"disabled".equals(set.getExtra()));
        }

        @Override
        public void onClick(View view) {
            // remove returns true only if the set was chosen, so one tap toggles it; only this
            // row's checkbox and the add button's enabled state are updated.
            if (adapter.selectedSets.remove(boundSet)) {
                checkBox.setSelected(false);
            } else {
                adapter.selectedSets.add(boundSet);
                checkBox.setSelected(true);
            }
            updateSelectionCount(adapter.selectedSets.size());
        }
    }

    private class PlaylistHeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public PlaylistHeaderHolder(View itemView) {
            super(itemView);
            ImageView view = (ImageView) itemView.findViewById(R.id.music_item_album);
            // Gives the header icon a rounded translucent background sized 4dp in pixels.
            view.setBackground(DrawableUtil.createRoundDrawable(DensityUtil.dp2px(ActivityPlaylistSelect.this, 4.0f), 0x26000000));
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The dialog opens only when ClickUtil.canClick() allows the tap.
            if (ClickUtil.canClick()) {
                FragmentActivity context = (BaseActivity) view.getContext();
                NewPlaylistDialog.newInstance(0).show(context.getSupportFragmentManager(), null);
            }
        }
    }
}
