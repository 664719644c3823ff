package audio;

/**
 * The player's output stage as the replay-gain preamp dialog sees it. Each setter answers whether
 * the value changed.
 */
public interface AudioProcessor {
    boolean setPreampWithTag(float db);

    boolean setPreampWithoutTag(float db);
}
