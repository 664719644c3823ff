/*
 * Builds a browsable folder tree from the flat song list returned for set -16 and shows one folder
 * level at a time. loadInBackground fetches those songs plus the names of the sets returned for
 * -14 into hiddenFolders. onDataLoaded computes rootPath as the deepest folder holding every song
 * and keeps currentPath while it still lies inside it. showFolder rebuilds the rows for
 * currentPath from allMusics, so folder clicks and back only move currentPath and redraw. A song
 * with type 1 outside hiddenFolders is treated as in the library; any other song is dimmed and
 * opens DirectoryDialog.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import app.common.MusicSetUtil;
import app.dialog.DirectoryDialog;
import data.MusicDatabase;
import folder.FolderInfo;
import media.music.musicplayer.mp3player.R;
import player.PlayerManager;

/**
 * The music on the device as a folder tree, songs that were removed from the library or sit in
 * hidden folders included. Such a song opens the restore prompt; any other song plays with the
 * songs of its folder.
 */
public class ActivityMusicDirectory extends BaseActivity {

    /**
     * Mixed rows, FolderInfo entries first and then Music entries; the binder and the click
     * handler tell them apart with instanceof.
     */
    private final List<Object> rows = new ArrayList<>();
    private List<Music> allMusics = new ArrayList<>();
    private Set<String> hiddenFolders = new HashSet<>();
    private String rootPath;
    private String currentPath;
    private Toolbar toolbar;
    private TextView pathView;
    private TextView emptyView;
    private FolderRowAdapter<Object> adapter;

    public static void start(Context context) {
        Intent intent = new Intent(context, ActivityMusicDirectory.class);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_data_toolbar_list;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        toolbar = rootView.findViewById(R.id.data_toolbar);
        toolbar.setTitle(R.string.music_directory);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        pathView = rootView.findViewById(R.id.data_path);
        pathView.setVisibility(View.VISIBLE);
        emptyView = rootView.findViewById(R.id.data_empty);
        emptyView.setText(R.string.folder_is_empty);
        RecyclerView recyclerView = rootView.findViewById(R.id.data_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FolderRowAdapter<Object>(getLayoutInflater(), rows) {
            @Override
            void onRowCreated(RowHolder<Object> holder) {
                holder.itemView.setOnClickListener(v -> onRowClick(holder.item));
            }

            @Override
            void onBindRow(RowHolder<Object> holder, Object row) {
                if (row instanceof FolderInfo) {
                    FolderInfo info = (FolderInfo) row;
                    holder.titleView.setText(new File(info.getPath()).getName());
                    holder.subtitleView.setText(MusicSetUtil.getFolderCountText(info));
                    holder.itemView.setAlpha(1f);
                } else {
                    Music music = (Music) row;
                    holder.titleView.setText(new File(music.getPath()).getName());
                    holder.subtitleView.setText(music.getArtist());
                    // Songs outside the library are dimmed.
                    boolean inLibrary = music.getType() == 1 && !hiddenFolders.contains(parentOf(music.getPath()));
                    holder.itemView.setAlpha(inLibrary ? 1f : 0.5f);
                }
            }
        };
        recyclerView.setAdapter(adapter);
        loadData();
    }

    @Override
    protected Object loadInBackground(Object param) {
        // Two results travel in one array: index 0 the song list, index 1 the folder names;
        // onDataLoaded unpacks them in that order.
        Object[] result = new Object[2];
        result[0] = MusicDatabase.getInstance().getMusicList(new MusicSet(-16));
        Set<String> hidden = new HashSet<>();
        for (MusicSet set : MusicDatabase.getInstance().getMusicSets(-14)) {
            hidden.add(set.getName());
        }
        result[1] = hidden;
        return result;
    }

    @Override
    protected void onDataLoaded(Object param, Object result) {
        Object[] data = (Object[]) result;
        allMusics = (List<Music>) data[0];
        hiddenFolders = (Set<String>) data[1];
        rootPath = null;
        for (Music music : allMusics) {
            String parent = parentOf(music.getPath());
            // Folds each song's folder into a common ancestor, e.g. /s/Music/A and /s/Music/B/C
            // give /s/Music; with no songs rootPath stays null.
            rootPath = rootPath == null ? parent : commonPath(rootPath, parent);
        }
        // Keeps the browsing position across reloads unless it now lies outside the new root.
        if (currentPath == null || rootPath == null || !isInside(currentPath, rootPath)) {
            currentPath = rootPath;
        }
        showFolder();
    }

    private static String parentOf(String path) {
        File parent = new File(path).getParentFile();
        // A path without a parent maps to /, so callers always get a string.
        return parent == null ? "/" : parent.getAbsolutePath();
    }

    private static String commonPath(String a, String b) {
        // Walks a up one level at a time until b lies inside it; for absolute paths it stops at /
        // at the latest, since parentOf(/) is / and every absolute path lies inside /.
        while (!isInside(b, a)) {
            a = parentOf(a);
        }
        return a;
    }

    private static boolean isInside(String path, String folder) {
        // The separator check keeps names that share a prefix apart: /m/rock2 is not inside
        // /m/rock, while /m/rock/a is.
        return path.equals(folder) || path.startsWith(folder.endsWith("/") ? folder : folder + "/");
    }

    /**
     * Lists the sub-folders of the current folder (with their counts), then its songs.
     */
    private void showFolder() {
        rows.clear();
        // Case-insensitive order with an exact compare as tie-break, so Rock and rock stay
        // separate keys.
        Map<String, FolderInfo> folders = new TreeMap<>((a, b) -> {
            int c = String.CASE_INSENSITIVE_ORDER.compare(a, b);
            return c != 0 ? c : a.compareTo(b);
        });
        // For each child folder, the distinct entries directly under it: song paths and
        // first-level sub-folder paths. The size of this set becomes its item count.
        Map<String, Set<String>> entries = new TreeMap<>();
        List<Music> songs = new ArrayList<>();
        if (currentPath != null) {
            String prefix = currentPath.endsWith("/") ? currentPath : currentPath + "/";
            for (Music music : allMusics) {
                String parent = parentOf(music.getPath());
                if (parent.equals(currentPath)) {
                    songs.add(music);
                } else if (parent.startsWith(prefix)) {
                    // Example: current /m and song folder /m/a/b give prefix /m/, rest a/b and
                    // child /m/a; the entry recorded for /m/a is the sub-folder /m/a/b.
                    String rest = parent.substring(prefix.length());
                    int slash = rest.indexOf('/');
                    String child = prefix + (slash < 0 ? rest : rest.substring(0, slash));
                    FolderInfo info = folders.get(child);
                    if (info == null) {
                        info = new FolderInfo(child);
                        folders.put(child, info);
                        entries.put(child, new HashSet<>());
                    }
                    if (parent.equals(child)) {
                        // Only songs directly in the child raise its music count; deeper songs add
                        // just their first sub-folder, and the set drops repeats.
                        info.setMusicCount(info.getMusicCount() + 1);
                        entries.get(child).add(music.getPath());
                    } else {
                        String sub = parent.substring(child.length() + 1);
                        int next = sub.indexOf('/');
                        entries.get(child).add(child + "/" + (next < 0 ? sub : sub.substring(0, next)));
                    }
                }
            }
        }
        for (FolderInfo info : folders.values()) {
            info.setItemCount(entries.get(info.getPath()).size());
            rows.add(info);
        }
        // Songs follow the folders, in allMusics order.
        rows.addAll(songs);
        pathView.setText(currentPath == null ? "" : currentPath);
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back climbs one folder at a time until the root; at the root, or with nothing loaded, it
        // closes the screen.
        if (currentPath != null && rootPath != null && !currentPath.equals(rootPath)) {
            currentPath = parentOf(currentPath);
            showFolder();
            return;
        }
        super.onBackPressed();
    }

    private void onRowClick(Object row) {
        if (row instanceof FolderInfo) {
            currentPath = ((FolderInfo) row).getPath();
            showFolder();
            return;
        }
        Music music = (Music) row;
        // The same test as the dimming decides which songs open the dialog instead of playing.
        if (music.getType() != 1 || hiddenFolders.contains(parentOf(music.getPath()))) {
            DirectoryDialog.newInstance(music).show(getSupportFragmentManager(), null);
            return;
        }
        List<Music> folderSongs = new ArrayList<>();
        // Every song row shares the clicked song's folder, which passed the hidden check, so
        // filtering on type 1 alone leaves only library songs, in row order.
        for (Object item : rows) {
            if (item instanceof Music && ((Music) item).getType() == 1) {
                folderSongs.add((Music) item);
            }
        }
        PlayerManager.getInstance().play(folderSongs, music, 2);
    }
}
