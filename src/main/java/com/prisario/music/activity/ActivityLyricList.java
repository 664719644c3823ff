/*
 * Gathers candidate lyric files for a song and lists each as its name above its folder.
 * loadInBackground collects files from the song's folder and from the public Music and Downloads
 * folders through LyricFiles.collect. It keeps those that sit in the song's folder or whose name
 * contains the title. onDataLoaded stores them in files by row position for the tap and long-press
 * handlers. The menu item opens ActivityLrcBrowser, and onLyricFileChanged reloads after a rename
 * or delete.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.prisario.music.entity.LyricFile;
import com.prisario.music.entity.Music;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.dialog.LyricFileDialog;
import app.lyric.LyricFiles;
import media.music.musicplayer.mp3player.R;

/**
 * The lyric files on the device that may belong to a song (same folder, or a name that contains
 * the title). A tap uses the file for the song; a long press opens the file's rename and delete
 * dialog. The menu opens the file browser.
 */
public class ActivityLyricList extends ListScreenActivity {
    private Music music;
    private final List<File> files = new ArrayList<>();

    public static void open(Activity activity, Music music) {
        Intent intent = new Intent(activity, ActivityLyricList.class);
        intent.putExtra("music", music);
        activity.startActivity(intent);
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        music = getIntent().getParcelableExtra("music");
        Toolbar toolbar = initListScreen(view, R.string.player_lyric_list_title, R.string.player_lyric_none_found);
        MenuItem browse = toolbar.getMenu().add(R.string.player_lyric_browse);
        browse.setOnMenuItemClickListener(item -> {
            ActivityLrcBrowser.open(this, music);
            return true;
        });
        listView.setOnItemClickListener((parent, itemView, position, id) -> {
            LyricFiles.assign(music, files.get(position).getAbsolutePath());
            finish();
        });
        listView.setOnItemLongClickListener((parent, itemView, position, id) -> {
            LyricFileDialog.newInstance(new LyricFile(files.get(position))).show(getSupportFragmentManager(), null);
            return true;
        });
        loadData();
    }

    @Override
    protected Object loadInBackground(Object param) {
        List<File> found = new ArrayList<>();
        // No song means no folder or title to match, so the list stays empty.
        if (music == null) {
            return found;
        }
        // Lower-cased in the default locale, like the file names below, so matching ignores case.
        String title = music.getTitle() == null ? "" : music.getTitle().toLowerCase(Locale.getDefault());
        File songDir = music.getPath() == null ? null : new File(music.getPath()).getParentFile();
        List<File> all = new ArrayList<>();
        if (songDir != null) {
            LyricFiles.collect(songDir, all, 0);
        }
        LyricFiles.collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), all, 3);
        LyricFiles.collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), all, 3);
        for (File file : all) {
            // Example: for title Hello, /Music/Pop/hello world.lrc matches by name outside the
            // song's folder, while any collected file beside the song matches whatever its name.
            boolean sameFolder = songDir != null && songDir.equals(file.getParentFile());
            // An empty title would be contained in every name, so it turns name matching off.
            boolean nameMatches = !title.isEmpty() && file.getName().toLowerCase(Locale.getDefault()).contains(title);
            // A file reached from more than one root is kept once, since File.equals compares
            // paths.
            if ((sameFolder || nameMatches) && !found.contains(file)) {
                found.add(file);
            }
        }
        return found;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onDataLoaded(Object param, Object result) {
        files.clear();
        files.addAll((List<File>) result);
        List<String> names = new ArrayList<>();
        for (File file : files) {
            names.add(file.getName() + "\n" + file.getParent());
        }
        showRows(names);
    }

    /**
     * A lyric file was renamed (newPath) or deleted: the list is read again.
     */
    public void onLyricFileChanged(String path, String newPath) {
        // Both paths are ignored; a full reload picks up either change.
        loadData();
    }
}
