package app.lyric;

import com.prisario.music.entity.Music;

import android.content.Context;
import android.text.TextUtils;

import com.lb.library.ApplicationHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;

import data.BackgroundExecutor;
import data.MusicDatabase;
import player.PlayerManager;

/**
 * Lyric files on the device: which files count, finding them, and using one for a song.
 */
public final class LyricFiles {
    private LyricFiles() {
    }

    public static boolean isLyricFile(File file) {
        String name = file.getName().toLowerCase(Locale.US);
        return file.isFile() && (name.endsWith(".lrc") || name.endsWith(".txt"));
    }

    /**
     * Adds the lyric files under dir, going depth folders down.
     */
    public static void collect(File dir, List<File> out, int depth) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                if (depth > 0 && !child.getName().startsWith(".")) {
                    collect(child, out, depth - 1);
                }
            } else if (isLyricFile(child)) {
                out.add(child);
            }
        }
    }

    /**
     * Uses the file as the song's lyric (kept in the database) and shows it.
     */
    public static void assign(final Music music, String path) {
        if (music == null) {
            return;
        }
        music.setFilePath(path);
        PlayerManager.getInstance().updateMusic(music);
        BackgroundExecutor.execute(() -> MusicDatabase.getInstance().updateMusic(music, MusicDatabase.UPDATE_ALL));
    }

    /**
     * Writes the text as the song's lyric file: the file it already uses, else a .lrc beside the
     * song, else one in the app's lyric folder. Returns the file's path, null when nothing could
     * be written. Runs on a background thread.
     */
    public static String save(Music music, String content) {
        String chosen = music.getFilePath();
        if (!TextUtils.isEmpty(chosen) && new File(chosen).isFile() && write(new File(chosen), content)) {
            return chosen;
        }
        String name = music.getTitle();
        String path = music.getPath();
        if (!TextUtils.isEmpty(path)) {
            File song = new File(path);
            String base = song.getName();
            int dot = base.lastIndexOf('.');
            name = dot > 0 ? base.substring(0, dot) : base;
            File beside = new File(song.getParentFile(), name + ".lrc");
            if (write(beside, content)) {
                return beside.getAbsolutePath();
            }
        }
        Context context = ApplicationHolder.getInstance().getContext();
        File dir = context.getExternalFilesDir("lyrics");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "lyrics");
        }
        String safeName = (TextUtils.isEmpty(name) ? String.valueOf(music.getId()) : name).replaceAll("[\\\\/:*?\"<>|]", "_");
        File own = new File(dir, safeName + ".lrc");
        return write(own, content) ? own.getAbsolutePath() : null;
    }

    private static boolean write(File file, String content) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException | SecurityException e) {
            return false;
        }
    }
}
