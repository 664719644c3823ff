package backup;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lb.library.ApplicationHolder;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.List;

import data.MusicDatabase;
import media.music.musicplayer.mp3player.R;
import util.ToastUtil;

/**
 * Saves the favourites and the user playlists, with the paths of their songs, to a JSON file in
 * the app's backup folder; RecoveryManager lists and restores these files.
 */
public class PlaylistBackup {

    static final String FILE_PREFIX = "playlist_backup_";
    static final String FILE_SUFFIX = ".json";

    private static PlaylistBackup instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized PlaylistBackup getInstance() {
        if (instance == null) {
            instance = new PlaylistBackup();
        }
        return instance;
    }

    /**
     * The folder the backups are kept in.
     */
    public static File getBackupDir(Context context) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, "playlist_backup");
        dir.mkdirs();
        return dir;
    }

    /**
     * Writes a new backup in the background and tells the user how it went.
     */
    public void backup() {
        final Context context = ApplicationHolder.getInstance().getContext();
        new Thread(() -> {
            File file = backupNow(context);
            mainHandler.post(() -> ToastUtil.show(context, file != null ? R.string.succeed : R.string.playlist_is_empty));
        }, "PlaylistBackup").start();
    }

    /**
     * Writes the backup file; null when there is nothing to save or it could not be written.
     */
    public File backupNow(Context context) {
        try {
            List<MusicSet> sets = MusicDatabase.getInstance().getPlaylists(true);
            JSONArray playlists = new JSONArray();
            int musicCount = 0;
            for (MusicSet set : sets) {
                JSONArray paths = new JSONArray();
                for (Music music : MusicDatabase.getInstance().getMusicList(set)) {
                    paths.put(music.getPath());
                }
                if (set.getId() == 1 && paths.length() == 0) {
                    continue;
                }
                JSONObject playlist = new JSONObject();
                playlist.put("id", set.getId());
                playlist.put("name", set.getName());
                playlist.put("musics", paths);
                playlists.put(playlist);
                musicCount += paths.length();
            }
            if (playlists.length() == 0) {
                return null;
            }
            long time = System.currentTimeMillis();
            JSONObject json = new JSONObject();
            json.put("time", time);
            json.put("music_count", musicCount);
            json.put("playlists", playlists);
            File file = new File(getBackupDir(context), FILE_PREFIX + time + FILE_SUFFIX);
            try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
                writer.write(json.toString());
            }
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
