package event;

/**
 * Carries a song count, for example the number of recently removed songs shown in settings.
 */
public class MusicCountEvent {
    private final int count;

    public MusicCountEvent(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
