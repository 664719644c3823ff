package audio;

/**
 * A player output that takes a replay-gain mode: 0 none, 1 track, 2 album.
 */
public interface ReplayGainItem {
    void setReplayGainMode(int mode);
}
