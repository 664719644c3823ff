package download;

/**
 * Follows a download. result: 0 done, 1 failed, 2 the file could not be written under its name.
 */
public interface DownloadListener {
    void onDownloadStart(String path);

    void onDownloadProgress(String path, long current, long total);

    void onDownloadFinish(String path, int result);
}
