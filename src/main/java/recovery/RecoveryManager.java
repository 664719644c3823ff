package recovery;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lb.library.ApplicationHolder;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backup.PlaylistBackup;
import data.MusicDatabase;
import media.music.musicplayer.mp3player.R;
import player.PlayerManager;
import util.ToastUtil;

/**
 * Lists the playlist backups (newest first) and restores one: each playlist of the backup gets
 * back the songs that are still in the library, into the playlist of the same name (made anew
 * when it is gone).
 */
public class RecoveryManager {

    /**
     * Gets the backup records, on the main thread.
     */
    public interface RecordsCallback {

        void onRecordsLoaded(List<RecoveryRecord> records);
    }

    private static RecoveryManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized RecoveryManager getInstance() {
        if (instance == null) {
            instance = new RecoveryManager();
        }
        return instance;
    }

    public void loadRecords(final RecordsCallback callback) {
        final Context context = ApplicationHolder.getInstance().getContext();
        new Thread(() -> {
            final List<RecoveryRecord> records = readRecords(context);
            mainHandler.post(() -> callback.onRecordsLoaded(records));
        }, "RecoveryLoad").start();
    }

    public List<RecoveryRecord> readRecords(Context context) {
        List<RecoveryRecord> records = new ArrayList<>();
        File[] files = PlaylistBackup.getBackupDir(context).listFiles();
        if (files == null) {
            return records;
        }
        for (File file : files) {
            if (!file.getName().startsWith("playlist_backup_")) {
                continue;
            }
            try {
                JSONObject json = read(file);
                JSONArray playlists = json.getJSONArray("playlists");
                StringBuilder title = new StringBuilder();
                for (int i = 0; i < playlists.length(); i++) {
                    if (title.length() > 0) {
                        title.append(", ");
                    }
                    title.append(playlists.getJSONObject(i).optString("name"));
                }
                records.add(new RecoveryRecord(file, title.toString(), json.optLong("time", file.lastModified()),
                        playlists.length(), json.optInt("music_count")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Collections.sort(records, (a, b) -> Long.compare(b.getTime(), a.getTime()));
        return records;
    }

    private static JSONObject read(File file) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    /**
     * Restores the record in the background, then tells the user and refreshes the lists.
     */
    public void restore(final Activity activity, final RecoveryRecord record) {
        final Context context = activity.getApplicationContext();
        new Thread(() -> {
            final boolean restored = restoreNow(record);
            mainHandler.post(() -> {
                ToastUtil.show(context, restored ? R.string.succeed : R.string.failed);
                PlayerManager.getInstance().notifyMusicListChanged();
            });
        }, "RecoveryRestore").start();
    }

    public boolean restoreNow(RecoveryRecord record) {
        try {
            JSONArray playlists = read(record.getFile()).getJSONArray("playlists");
            MusicDatabase database = MusicDatabase.getInstance();
            Map<String, Music> library = new HashMap<>();
            for (Music music : database.getMusicList(new MusicSet(-1))) {
                library.put(music.getPath(), music);
            }
            Map<String, MusicSet> existing = new HashMap<>();
            for (MusicSet set : database.getPlaylists(false)) {
                existing.put(set.getName(), set);
            }
            for (int i = 0; i < playlists.length(); i++) {
                JSONObject playlist = playlists.getJSONObject(i);
                MusicSet set;
                if (playlist.optInt("id") == 1) {
                    set = new MusicSet(1);
                } else {
                    String name = playlist.optString("name");
                    set = existing.get(name);
                    if (set == null) {
                        set = database.createPlaylist(name);
                        existing.put(name, set);
                    }
                }
                JSONArray paths = playlist.getJSONArray("musics");
                List<Music> musics = new ArrayList<>();
                for (int j = 0; j < paths.length(); j++) {
                    Music music = library.get(paths.getString(j));
                    if (music != null) {
                        musics.add(music);
                    }
                }
                database.addMusicsToSet(musics, set);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
