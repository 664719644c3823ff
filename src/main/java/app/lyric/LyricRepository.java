package app.lyric;

import android.os.Handler;
import android.os.Looper;

import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.view.LyricView;

import java.util.ArrayList;
import java.util.List;

import app.lyric.loader.LyricLoader;
import data.BackgroundExecutor;
import data.MusicDatabase;
import lyric.PlayStateManager;
import player.PlayerManager;

/**
 * The lyrics of songs: loads a song's lyric into a view, forgets the lyric chosen for a song, and
 * follows lyric files that were renamed or deleted.
 */
public final class LyricRepository {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private LyricRepository() {
    }

    /**
     * Looks the song's lyric up (files and tags) and shows it in the view; the listener follows
     * the lookup state.
     */
    public static void loadLyric(LyricView lyricView, Music music, PlayStateManager.PlayStateListener listener) {
        if (lyricView == null) {
            return;
        }
        PlayStateManager manager = new PlayStateManager(lyricView);
        manager.setPlayStateListener(listener);
        LyricLoader.getInstance().load(new LyricSearchRequest(music), LyricLoader.SOURCE_FILE | LyricLoader.SOURCE_TAG, manager);
    }

    /**
     * Drops the lyric chosen for the song, so it is looked up again; done runs afterwards on the
     * main thread.
     */
    public static void resetLyric(final Music music, final Runnable done) {
        if (music == null) {
            return;
        }
        music.setFilePath(null);
        BackgroundExecutor.execute(() -> {
            MusicDatabase.getInstance().updateMusic(music, MusicDatabase.UPDATE_ALL);
            handler.post(() -> {
                PlayerManager.getInstance().updateMusic(music);
                if (done != null) {
                    done.run();
                }
            });
        });
    }

    /**
     * A lyric file moved (newPath) or was deleted (null): songs that used it follow; done runs
     * afterwards on the main thread.
     */
    public static void notifyLyricChanged(final String oldPath, final String newPath, final Runnable done) {
        final List<Music> changed = new ArrayList<>();
        for (Music music : PlayerManager.getInstance().getQueue(false)) {
            if (oldPath != null && oldPath.equals(music.getFilePath())) {
                music.setFilePath(newPath);
                changed.add(music);
            }
        }
        BackgroundExecutor.execute(() -> {
            for (Music music : changed) {
                MusicDatabase.getInstance().updateMusic(music, MusicDatabase.UPDATE_ALL);
            }
            handler.post(() -> {
                PlayerManager.getInstance().notifyMusicChanged();
                if (done != null) {
                    done.run();
                }
            });
        });
    }
}
