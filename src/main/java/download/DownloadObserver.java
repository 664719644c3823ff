package download;

/**
 * Lets a list row follow the download of its path (the row registers again when rebound).
 */
public final class DownloadObserver {
    private DownloadObserver() {
    }

    public static void register(String path, DownloadListener listener) {
        DownloadManager.addListener(path, listener);
    }
}
