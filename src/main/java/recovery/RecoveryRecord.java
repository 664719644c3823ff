/*
 * Immutable holder for one backup entry: its file, title, a time value and two counts, all fixed
 * by the constructor and only read back. The two counts also answer the PlaylistStatistics
 * queries, so a record can stand wherever those statistics are expected.
 */
package recovery;

import java.io.File;

import playlist.PlaylistStatistics;

/**
 * One playlist backup file: when it was made, the playlists it holds and their songs.
 */
public class RecoveryRecord implements PlaylistStatistics {

    private final File file;
    private final String title;
    private final long time;
    private final int playlistCount;
    private final int musicCount;

    public RecoveryRecord(File file, String title, long time, int playlistCount, int musicCount) {
        this.file = file;
        this.title = title;
        this.time = time;
        this.playlistCount = playlistCount;
        this.musicCount = musicCount;
    }

    public File getFile() {
        return file;
    }

    public String getTitle() {
        return title;
    }

    public long getTime() {
        return time;
    }

    @Override
    public int getPlaylistCount() {
        return playlistCount;
    }

    @Override
    public int getMusicCount() {
        return musicCount;
    }
}
