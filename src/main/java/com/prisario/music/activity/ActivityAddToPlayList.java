/*
 * Lets the user pick one or more playlists and add a list of songs to all of them at once. The
 * songs come in through ArgumentCache under the key "FragmentMusicAdd", written by the static
 * start methods and again in onSaveInstanceState, and read in initView. The playlists load through
 * loadInBackground and reach the adapter in onDataLoaded. The adapter shows a header row that
 * opens the new-playlist dialog, followed by one toggleable row per playlist. Rows and
 * addSelectedSet share one selection set, which also drives the add button's selected look;
 * pressing the button writes to the database off the UI thread and then closes the screen.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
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
import com.prisario.music.view.recycle.WrapContentLinearLayoutManager;
import util.ToastUtil;
import util.DensityUtil;
import util.DrawableUtil;
import util.ViewStates;
import util.ViewUtils;
import util.ArgumentCache;

import skin.Theme;
import skin.ThemeChangeListener;
import theme.ThemeManager;
import app.dialog.NewPlaylistDialog;
import data.BackgroundExecutor;
import data.MusicDatabase;
import app.common.MusicSetUtil;
import image.DefaultArtProvider;
import app.common.ToolbarStyler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import media.music.musicplayer.mp3player.R;

public class ActivityAddToPlayList extends BaseActivity {

    /**
     * Songs to add, filled once in initView from the argument cache; stays empty if nothing was
     * cached, which the add button reports with a toast.
     */
    private List<Music> musics = new ArrayList<>();
    private PlayListAdapter adapter;
    private View addButton;
    /**
     * When false, getPlaylists leaves out the favorite set; it comes from the "IncludeFavorite"
     * extra and defaults to true.
     */
    private boolean includeFavorite = true;

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        if (getIntent() != null) {
            includeFavorite = getIntent().getBooleanExtra("IncludeFavorite", true);
        }
        // The key must match the one used in startWithMusics and onSaveInstanceState, or a
        // recreated screen would start with no songs.
        Object savedMusics = ArgumentCache.get("FragmentMusicAdd", true);
        if (savedMusics != null) {
            musics.addAll((List<Music>) savedMusics);
        }
        CustomToolbarLayout toolbarLayout = rootView.findViewById(R.id.custom_toolbar_layout);
        toolbarLayout.setup(this, R.string.add_to_list);
        ToolbarStyler.applyStyle(toolbarLayout.getToolbar());
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        adapter = new PlayListAdapter(getLayoutInflater());
        recyclerView.setAdapter(adapter);
        addButton = rootView.findViewById(R.id.add_to_list);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addMusicsToSelectedLists();
            }
        });
        reloadData();
    }

    private void addMusicsToSelectedLists() {
        if (musics == null || musics.isEmpty()) {
            ToastUtil.show(this, R.string.select_musics_empty);
            return;
        }
        // Copies the selection so the background write uses a snapshot, unaffected by later row
        // taps on the UI thread.
        final List<MusicSet> materialPlaylists = new ArrayList<>(adapter.getSelectedSets());
        if (materialPlaylists.isEmpty()) {
            ToastUtil.show(this, R.string.select_playlist_empty);
            return;
        }
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final boolean success = MusicDatabase.getInstance().addMusicsToSets(musics, materialPlaylists);
                // Relies on MusicSet equality matching a set built from id 1; only then are the
                // added songs flagged as favorites and pushed to the player.
                if (materialPlaylists.contains(new MusicSet(1))) {
                    // 处理了收藏，
                    for (Music music : musics) {
                        music.setFavorite(1);
                    }
                    PlayerManager.getInstance().updateMusics(musics);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The result and the finish happen whether or not the write succeeded; a
                        // false result only changes the toast to the "list contains music"
                        // message.
                        setResult(Activity.RESULT_OK, new Intent());
                        finish();
                        PlayerManager.getInstance().notifyMusicListChanged();
                        ToastUtil.show(ActivityAddToPlayList.this, success ? R.string.succeed : R.string.list_contains_music);
                    }
                });
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_to_playlist;
    }

    public static void startWithMusic(Activity activity, Music music) {
        List<Music> musicList = new ArrayList<>(1);
        musicList.add(music);
        startWithMusics(activity, musicList, true);
    }


    /**
     * Loads the set's songs on the calling thread; when the source is set 1 itself,
     * includeFavorite is false, so that set is not offered as a target.
     */
    public static void startWithMusicSet(Activity activity, MusicSet set) {
        startWithMusics(activity, MusicDatabase.getInstance().getMusicList(set), set.getId() != 1);
    }

    /**
     * Hands the songs over through ArgumentCache instead of Intent extras, under the same key that
     * initView reads.
     */
    public static void startWithMusics(Activity activity, List<Music> musics, boolean includeFavorite) {
        ArgumentCache.put("FragmentMusicAdd", musics);
        Intent intent = new Intent(activity, ActivityAddToPlayList.class);
        intent.putExtra("IncludeFavorite", includeFavorite);
        activity.startActivity(intent);
    }


    @Override
    protected Object loadInBackground(Object param) {
        return MusicDatabase.getInstance().getPlaylists(includeFavorite);
    }

    @Override
    protected void onDataLoaded(Object param, Object data) {
        if (adapter != null) {
            this.adapter.setSets((List<MusicSet>) data);
        }
    }

    /**
     * Lets other code preselect a set; this updates the button state and redraws every row so the
     * checkbox appears.
     */
    public void addSelectedSet(MusicSet set) {
        adapter.addSelected(set);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the songs again so that initView can read them back after the activity is
        // recreated.
        ArgumentCache.put("FragmentMusicAdd", this.musics);
    }

    @Override
    public void reloadData() {
        loadData();
    }

    /**
     * Row 0 is the header and set rows are shifted by one. For example, with 3 sets getItemCount
     * returns 4, and position 2 binds sets.get(1).
     */
    private class PlayListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private LayoutInflater inflater;
        /**
         * Shared with MusicSetViewHolder, which toggles entries directly; addButton.setSelected
         * mirrors whether it is non-empty.
         */
        private final Set<MusicSet> selectedSets = new HashSet<>();
        private List<MusicSet> sets;

        public PlayListAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        /**
         * Adding a set that is already present changes nothing in the HashSet, but the rows are
         * still redrawn.
         */
        public void addSelected(MusicSet set) {
            this.selectedSets.add(set);
            addButton.setSelected(selectedSets.size() > 0);
            notifyDataSetChanged();
        }

        public Set<MusicSet> getSelectedSets() {
            return selectedSets;
        }

        public void setSets(List<MusicSet> sets) {
            this.sets = sets;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return com.lb.library.CollectionUtil.size(sets) + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                // View type 1 is the header and 2 is a set row; onCreateViewHolder and
                // onBindViewHolder branch on these same values.
                return 1;
            }
            return 2;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Runs before the header check, so the header row is themed too.
            ThemeManager.getInstance().applyTheme(holder.itemView);
            if (holder.getItemViewType() == 1) {
                return;
            }
            ((MusicSetViewHolder) holder).bind(sets.get(position - 1));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1) {
                return new HeaderViewHolder(inflater.inflate(R.layout.activity_add_to_playlist_header, parent, false));
            } else {
                return new MusicSetViewHolder(inflater.inflate(R.layout.activity_add_to_playlist_item, parent, false));
            }
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public HeaderViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The cast works because the inflater comes from this activity, so the row's context
            // is the activity.
            BaseActivity activity = (BaseActivity) v.getContext();
            NewPlaylistDialog.newInstance(0)
                    .show(activity.getSupportFragmentManager(), null);
        }
    }

    private class MusicSetViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        MusicSet musicSet;
        ImageView albumView;
        TextView titleView;
        TextView artistView;
        ImageView checkBox;

        public MusicSetViewHolder(View itemView) {
            super(itemView);
            albumView = itemView.findViewById(R.id.music_item_album);
            checkBox = itemView.findViewById(R.id.music_item_checkbox);
            titleView = itemView.findViewById(R.id.music_item_title);
            artistView = itemView.findViewById(R.id.music_item_artist);
            itemView.setOnClickListener(this);

        }

        /**
         * Set 1 always gets a fixed resource image; other sets load their own image, with a
         * default as fallback. The checkbox is recomputed from the selection on every bind, so
         * recycled rows show their own state.
         */
        public void bind(MusicSet musicSet) {
            this.musicSet = musicSet;
            // 收藏列表
            if (musicSet.getId() == 1) {
                ImageLoader.loadResource(albumView, DefaultArtProvider.getDefaultArt(1, false));
            } else {
                ImageLoader.loadMusicSetImage(albumView, musicSet, DefaultArtProvider.getDefaultArt(2, false));
            }
            titleView.setText(musicSet.getName());
            artistView.setText(MusicSetUtil.formatSongCount(musicSet.getMusicCount()));
            checkBox.setSelected(adapter.selectedSets.contains(musicSet));
        }

        @Override
        public void onClick(View v) {
            // HashSet.remove returns true only if the set was selected, so one tap toggles it;
            // only this row's checkbox is updated, with no adapter notify.
            if (adapter.selectedSets.remove(musicSet)) {
                checkBox.setSelected(false);
            } else {
                adapter.selectedSets.add(musicSet);
                checkBox.setSelected(true);
            }
            addButton.setSelected(adapter.selectedSets.size() > 0);
        }
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        // Only a view whose theme type is "themeStrokeButton" is drawn here; returning false
        // leaves other types unhandled by this listener.
        ThemeManager.getInstance().applyCurrentTheme(addButton, new ThemeChangeListener() {
            @Override
            public boolean applyThemeToView(Theme theme, Object type, View v) {
                if ("themeStrokeButton".equals(type)) {
                    int radius = DensityUtil.dp2px(v.getContext(), 4);
                    Drawable stroke = DrawableUtil.createStrokeDrawable(radius, DensityUtil.dp2px(v.getContext(), 1.5f), theme.getColor(), theme.getPressedColor());
                    Drawable solid = DrawableUtil.createRoundSelector(theme.getFillColor(), theme.getPressedColor(), radius);
                    // The selected state, set whenever a playlist is chosen, shows the solid fill;
                    // otherwise the outline drawn with a 1.5 dp stroke shows. Both use a 4 dp
                    // corner radius.
                    StateListDrawable dr = new StateListDrawable();
                    dr.addState(ViewStates.STATE_SELECTED, solid);
                    dr.addState(ViewStates.STATE_DEFAULT, stroke);
                    dr.setState(ViewStates.STATE_DEFAULT);
                    ViewUtils.setBackground(v, dr);
                    TextView tx = (TextView) v;
                    tx.setTextColor(theme.getColor());
                    return true;
                }
                return false;
            }
        });
    }

}
