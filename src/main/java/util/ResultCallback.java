package util;

/**
 * Holder of a one-value result callback.
 */
public class ResultCallback {

    public interface Listener {

        void onResult(Object result);
    }
}
