package player;

/**
 * One-method interfaces used to change songs held by the player.
 */
public final class MusicFilters {
    private MusicFilters() {
    }

    /**
     * Looks at (and may change) one queued song; true means it was changed.
     */
    public interface MusicMatcher {
        boolean accept(Object music, int index);
    }
}
