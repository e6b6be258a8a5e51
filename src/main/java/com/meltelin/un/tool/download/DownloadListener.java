package com.meltelin.un.tool.download;

/**
 * The download events that DownloadManager reports, on the main thread.
 */
public interface DownloadListener {

    void onDownloadStart(String filename);

    /** @param percent the part done, 0 to 1 */
    void onDownloadProgress(String filename, float percent);

    /** @param speed the speed in bytes per second */
    void onDownloadSpeed(String filename, long speed);

    void onDownloadComplete(String filename);

    /**
     * Also sent for a task that ends with an error: pause calls this and leaves the task paused.
     */
    void onDownloadFailed(String filename);

    void onDownloadCancelled(String filename);
}
