package clipwriter;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Where SoundFile writes a clip: the stream of the new file, and the last step once the bytes
 * are written (or the write failed).
 */
public interface ClipWriter {
    OutputStream open() throws IOException;

    /**
     * Ends the write; returns whether the new file is in place.
     */
    boolean finish(boolean written);
}
