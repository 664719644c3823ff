/*
 * Builds the built-in music sets, formats count captions for sets, folders and playlists, and
 * converts a MusicSet to and from a JSON string. Captions come from plural resources and put the
 * word before the number in right-to-left layouts. Both lookups go through ResourceHelper, which
 * caches the application's Resources. Special kinds of set are recognised by fixed ids such as -4,
 * -5 and -6.
 */
package app.common;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.prisario.music.entity.MusicSet;
import com.lb.library.ApplicationHolder;

import folder.FolderInfo;
import playlist.PlaylistStatistics;
import util.DebugConfig;
import util.ObjectUtil;

import java.io.File;

import media.music.musicplayer.mp3player.R;

import org.json.JSONObject;

public abstract class MusicSetUtil {

    public static MusicSet musicDirectorySet(Context context) {
        // Each factory makes a new set with a fixed id, a localized name and a count of 0.
        // isSelectableSet rejects two of these ids, -2 and -11.
        return new MusicSet(-16, context.getString(R.string.music_directory), 0);
    }

    public static MusicSet favoriteSet(Context context) {
        return new MusicSet(1,  context.getString(R.string.my_favorite), 0);
    }

    public static MusicSet hiddenFoldersSet(Context context) {
        return new MusicSet(-14,  context.getString(R.string.hidden_folders), 0);
    }

    public static MusicSet songsSet(Context context) {
        return new MusicSet(-1,  context.getString(R.string.songs), 0);
    }

    public static MusicSet mostPlayedSet(Context context) {
        return new MusicSet(-11,  context.getString(R.string.most_play), 0);
    }

    public static MusicSet recentAddedSet(Context context) {
        return new MusicSet(-3,  context.getString(R.string.recent_add), 0);
    }

    public static MusicSet recentPlayedSet(Context context) {
        return new MusicSet(-2,  context.getString(R.string.recent_play), 0);
    }

    public static String formatSongCount(int count) {
        return getSongCountText(count);
    }

    public static String getMusicSetTitle(MusicSet musicSet) {
        // Set -4 shows the album count text, " | ", then the song count text. Set -5 with an
        // artist puts the artist before the song count, or after it in right-to-left layouts. Any
        // other set, or -5 without an artist, shows only the song count.
        String countStr = formatSongCount(musicSet.getMusicCount());
        if (musicSet.getId() == -4) {
            return getAlbumCountText(musicSet.getAlbumCount()) + " | " + countStr;
        } else if (musicSet.getId() == -5 && musicSet.getArtist() != null) {
            if (helper.isRtl()) {
                return countStr + " | " + musicSet.getArtist();
            }
            return musicSet.getArtist() + " | " + countStr;
        }
        return countStr;
    }

    public static String getMusicSetFolderName(MusicSet musicSet) {
        // For set -6 the name holds a path, and only its last segment is shown:
        // "/storage/Music/Rock" becomes "Rock".
        if (musicSet.getId() == -6) {
            return new File(musicSet.getName()).getName();
        }
        return musicSet.getName();
    }

    public static String getSongCountText(int count) {
        // The count both chooses the plural form and is printed; right-to-left layouts put the
        // word first.
        if (helper.isRtl()) {
            return helper.getQuantityString(R.plurals.plurals_song, count) + " " + count;
        } else {
            return count + " " + helper.getQuantityString(R.plurals.plurals_song, count);
        }
    }

    // 获取专辑数字

    public static String getAlbumCountText(int count) {
        if (helper.isRtl()) {
            return helper.getQuantityString(R.plurals.plurals_album, count) + " " + count;
        } else {
            return count + " " + helper.getQuantityString(R.plurals.plurals_album, count);
        }
    }


    // 获取文件夹文件数

    public static String getFolderCountText(FolderInfo folder) {
        // Falls back to the folder's item count, with its own plural resource, only when the music
        // count is 0 or less.
        int musicCount = folder.getMusicCount();
        if (musicCount > 0) {
            return formatSongCount(musicCount);
        }
        musicCount = folder.getItemCount();
        if (helper.isRtl()) {
            return helper.getQuantityString(R.plurals.plurals_folder_item, musicCount) + " " + musicCount;
        } else {
            return musicCount + " " + helper.getQuantityString(R.plurals.plurals_folder_item, musicCount);
        }
    }

    // 获取播放列表数和歌曲数

    public static String getPlaylistSummary(PlaylistStatistics set) {
        // A set of songs (album, artist, genre, playlist) tells its own counts.
        if (set instanceof MusicSet) {
            return getMusicSetTitle((MusicSet) set);
        }
        // Each plural form is picked from the same count that is printed, and the two parts are
        // joined with ", ". This branch keeps the same order in right-to-left layouts.
        int playlistCount = set.getPlaylistCount();
        return playlistCount + " " + helper.getQuantityString(R.plurals.plurals_playlist, set.getPlaylistCount()) + ", "
                + set.getMusicCount() + " " + helper.getQuantityString(R.plurals.plurals_song, set.getMusicCount());

    }

    public static boolean isSelectableSet(MusicSet set) {
        // Sets -2 and -11 are the only ones rejected.
        return set.getId() != -2 && set.getId() != -11;
    }

    public static boolean isFolderLikeSet(MusicSet set) {
        return set.getId() == -5 || set.getId() == -4 || set.getId() == -8;
    }

    public static boolean isPathChanged(String sourcePath, String desPath) {
        // An empty source counts as changed only when the destination has some length. Otherwise
        // exact string equality decides, so "a" to "a" is unchanged and "a" to "b" is changed.
        int sourceLength = ObjectUtil.getLength(sourcePath);
        int desLength = ObjectUtil.getLength(desPath);
        if (sourceLength == 0) {
            // 原来的为空
            //新的不为空
            return desLength != 0;

        } else {
            // 原路径不为空
            // 新路径不一致
            return !sourcePath.equals(desPath);
        }
    }

    public static MusicSet musicSetFromJson(String content) {
        // Missing fields take defaults: id 0 from optInt, name "", the nullable strings null and
        // the counts 0. Malformed JSON is logged and returns null, so callers have to check the
        // result.
        try {
            JSONObject json = new JSONObject(content);
            MusicSet musicSet = new MusicSet(json.optInt("id"));
            musicSet.setName(json.optString("name", ""));
            musicSet.setArtist(json.optString("artist", null));
            musicSet.setDescription(json.optString("des", null));
            musicSet.setAlbumId(json.optLong("album_id", 0L));
            musicSet.setAlbumNetPath(json.optString("album_net_path", null));
            musicSet.setMusicCount(json.optInt("music_count", 0));
            musicSet.setAlbumCount(json.optInt("album_count", 0));
            return musicSet;
        } catch (Exception e) {
            DebugConfig.logError("MusicSetUtil", e);
        }
        return null;
    }

    public static String musicSetToJson(MusicSet musicSet) {
        // org.json's put removes the key when the value is null, so null strings are left out, and
        // musicSetFromJson then applies its defaults to them. If building fails, the error is
        // logged and null is returned.
        try {
            JSONObject json = new JSONObject();
            json.put("id", musicSet.getId());
            json.put("name", musicSet.getName());
            json.put("artist", musicSet.getArtist());
            json.put("des", musicSet.getDescription());
            json.put("album_id", musicSet.getAlbumId());
            json.put("album_net_path", musicSet.getAlbumNetPath());
            json.put("music_count", musicSet.getMusicCount());
            json.put("album_count", musicSet.getAlbumCount());
            return json.toString();
        } catch (Exception e) {
            DebugConfig.logError("MusicSetUtil", e);
        }
        return null;
    }

    private static final ResourceHelper helper = new ResourceHelper();

    /**
     * Fetches the application's Resources on first use and keeps them. The application must
     * already be registered in ApplicationHolder by then.
     */
    private static class ResourceHelper {

        private Resources resources;

        private Resources getResources() {
            if (resources == null) {
                resources = ApplicationHolder.getInstance().getApplication().getResources();
            }
            return resources;
        }

        public String getQuantityString(int id, int quantity) {
            return getResources().getQuantityString(id, quantity);
        }

        public boolean isRtl() {
            // Reads the layout direction from the configuration on each call rather than storing
            // it.
            return getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        }

    }

}
