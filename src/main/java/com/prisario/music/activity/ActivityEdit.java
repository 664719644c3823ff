/*
 * Lets the user select songs of one set and act on them from a bottom bar. The caller opens the
 * screen with start(), prepareData reads those extras, and initView builds the toolbar, list and
 * buttons and then starts the load. The song list is read off the main thread and handed to
 * onDataLoaded, which fills the adapter and restores the opening song. The adapter reports
 * selection changes through onCountChanged, and the buttons act on getSelection().
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

import adapter.CountListener;
import adapter.MusicEditAdapter;
import app.common.MusicSetUtil;
import data.MusicDatabase;
import media.music.musicplayer.mp3player.R;
import player.PlayerManager;
import util.ToastUtil;

/**
 * Picks songs of one set to act on together: play, add to playlists, play next, or remove (from a
 * playlist, or from the library into "recently removed"). A playlist's songs can also be dragged
 * into a new order. Opened on a song, that song starts selected and in view at the given top.
 */
public class ActivityEdit extends BaseActivity implements CountListener, View.OnClickListener {

    private MusicSet musicSet;
    private Music startMusic;
    private int startTop;
    private Toolbar toolbar;
    private TextView selectAllView;
    private RecyclerView recyclerView;
    private MusicEditAdapter adapter;

    /**
     * The extra keys here must match the ones prepareData reads; top is the pixel offset used to
     * place the opening song, and music may be null.
     */
    public static void start(Activity activity, MusicSet set, Music music, int top) {
        Intent intent = new Intent(activity, ActivityEdit.class);
        intent.putExtra("set", set);
        intent.putExtra("music", music);
        intent.putExtra("top", top);
        activity.startActivity(intent);
    }

    @Override
    protected boolean prepareData(Bundle savedInstanceState) {
        musicSet = getIntent().getParcelableExtra("set");
        startMusic = getIntent().getParcelableExtra("music");
        startTop = getIntent().getIntExtra("top", 0);
        // With no set, BaseActivity finishes the screen before any view is built, so later code
        // can rely on musicSet being non-null.
        return musicSet != null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_data_toolbar_list;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        toolbar = rootView.findViewById(R.id.data_toolbar);
        toolbar.setTitle(MusicSetUtil.getMusicSetFolderName(musicSet));
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        selectAllView = new TextView(this);
        selectAllView.setText(R.string.data_select_all);
        selectAllView.setTag("itemTextColor");
        selectAllView.setPadding(24, 0, 24, 0);
        selectAllView.setOnClickListener(this);
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.MATCH_PARENT);
        params.gravity = android.view.Gravity.END | android.view.Gravity.CENTER_VERTICAL;
        toolbar.addView(selectAllView, params);

        recyclerView = rootView.findViewById(R.id.data_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // A set id of 1 or above counts as a playlist throughout this class: the adapter gets that
        // flag, and the remove button and remove() use the same test.
        adapter = new MusicEditAdapter(recyclerView, getLayoutInflater(), musicSet, musicSet.getId() >= 1);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);

        rootView.findViewById(R.id.data_bottom_bar).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.data_action_play).setOnClickListener(this);
        rootView.findViewById(R.id.data_action_add).setOnClickListener(this);
        rootView.findViewById(R.id.data_action_next).setOnClickListener(this);
        TextView removeView = rootView.findViewById(R.id.data_action_remove);
        removeView.setText(musicSet.getId() >= 1 ? R.string.data_remove_from_list : R.string.data_remove_from_library);
        removeView.setOnClickListener(this);
        loadData();
    }

    @Override
    protected Object loadInBackground(Object param) {
        // Runs on the shared pool; the list reaches onDataLoaded on the main thread only if the
        // activity still exists.
        return MusicDatabase.getInstance().getMusicList(musicSet);
    }

    @Override
    protected void onDataLoaded(Object param, Object result) {
        List<Music> musics = (List<Music>) result;
        adapter.setMusics(musics);
        if (startMusic != null) {
            // This depends on Music equality, because the song from the intent is a separate
            // object from the ones loaded.
            int index = musics.indexOf(startMusic);
            if (index >= 0) {
                adapter.selectMusic(musics.get(index));
                ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(index, startTop);
            }
            // Cleared so that a later reload neither selects the song again nor scrolls back to
            // it.
            startMusic = null;
        }
        // Called directly so the title and select-all state match a selection that may have
        // changed during the load.
        onCountChanged(adapter.getSelectedMusics().size());
    }

    @Override
    public void onCountChanged(int count) {
        if (count == 0) {
            toolbar.setTitle(MusicSetUtil.getMusicSetFolderName(musicSet));
        } else if (count == 1) {
            toolbar.setTitle(getString(R.string.select_music, count));
        } else {
            toolbar.setTitle(getString(R.string.select_musics, count));
        }
        // The count > 0 test keeps an empty list from showing as all selected: with no items, 0 ==
        // 0 would otherwise be true.
        selectAllView.setSelected(count > 0 && count == adapter.getItemCount());
    }

    /**
     * The selected songs in the order the list shows them.
     */
    private List<Music> getSelection() {
        List<Music> selection = new ArrayList<>();
        // The result follows the list's displayed order rather than the order of clicks, so a
        // dragged order carries into play and add; for example, tapping rows 3 then 1 gives [row
        // 1, row 3].
        for (Object item : adapter.getDisplayedMusics()) {
            if (adapter.getSelectedMusics().contains(item)) {
                selection.add((Music) item);
            }
        }
        return selection;
    }

    @Override
    public void onClick(View v) {
        if (v == selectAllView) {
            // Toggles: if every row is already selected, this clears them; otherwise it selects
            // all.
            adapter.selectAll(!selectAllView.isSelected());
            return;
        }
        final List<Music> selection = getSelection();
        if (selection.isEmpty()) {
            ToastUtil.show(this, R.string.select_musics_empty);
            return;
        }
        int id = v.getId();
        if (id == R.id.data_action_play) {
            PlayerManager.getInstance().playList(selection, 0, 5);
            // Playing ends the edit screen, while play next only clears the selection and the
            // screen stays open.
            finish();
        } else if (id == R.id.data_action_add) {
            ActivityPlaylistSelect.startForMusicList(this, selection, true);
        } else if (id == R.id.data_action_next) {
            PlayerManager.getInstance().playNext(selection);
            adapter.clearSelection();
        } else if (id == R.id.data_action_remove) {
            remove(selection);
        }
    }

    private void remove(final List<Music> selection) {
        // The database write runs off the main thread; the toast, the selection reset and the
        // player updates wait for it to finish.
        new Thread(() -> {
            if (musicSet.getId() >= 1) {
                MusicDatabase.getInstance().removeMusicsFromSet(selection, musicSet);
            } else {
                // Out of the library: the songs wait in "recently removed" (-15) to be restored.
                for (Music music : selection) {
                    music.setType(0);
                }
                MusicDatabase.getInstance().updateMusics(selection);
            }
            runOnUiThread(() -> {
                ToastUtil.show(ActivityEdit.this, R.string.succeed);
                adapter.clearSelection();
                // Only songs taken out of the library are also dropped from the player; removing
                // from a playlist leaves the player's songs alone.
                if (musicSet.getId() < 1) {
                    for (Music music : selection) {
                        PlayerManager.getInstance().removeMusic(music);
                    }
                }
                PlayerManager.getInstance().notifyMusicListChanged();
            });
        }).start();
    }
}
