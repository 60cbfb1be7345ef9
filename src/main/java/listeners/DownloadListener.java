/*
 * Callback that receives the DownloadManager id of a download once it has finished.
 */
package listeners;

/**
 * Told by app.util.DownloadHelper when a download has finished.
 */
public interface DownloadListener {
    void onDownloadFinished(long downloadId);
}
