package download;

/**
 * Download events, on the main thread, by download key. Status 0 is success, 1 cancelled, 2 failed.
 */
public interface DownloadListener {
    void onDownloadStart(String key);

    void onDownloadProgress(String key, long downloaded, long total);

    void onDownloadFinished(String key, int status);
}
