package playlist;

/**
 * Something that counts playlists and their songs, for MusicSetUtil.getPlaylistSummary.
 */
public interface PlaylistStatistics {

    int getPlaylistCount();

    int getMusicCount();
}
