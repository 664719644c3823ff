package loader;

/**
 * Receives the result of a LoadTask on the main thread.
 */
public interface ResultCallback {
    void onResult(Result result);
}
