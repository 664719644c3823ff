package loading;

/**
 * Handle of a running loading job; cancel stops it and closes its progress display.
 */
public interface LoadingController {
    void cancel(boolean mayInterruptIfRunning);
}
