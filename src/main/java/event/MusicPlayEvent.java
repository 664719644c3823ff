package event;

/**
 * Carries the player's playback state, as reported by the equalizer manager.
 */
public class MusicPlayEvent {
    private final int playbackState;

    public MusicPlayEvent(int playbackState) {
        this.playbackState = playbackState;
    }

    public int getPlaybackState() {
        return playbackState;
    }
}
