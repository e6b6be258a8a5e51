/*
 * A single shared instance keeps a first-in, first-out queue of DownloadRequest objects and at
 * most one current request, which runs on its own thread. New tasks and every request event go
 * through onEvent to the handler, so queue changes and listener calls all happen in the handler's
 * order. When the current request ends, pauses or is cancelled, next clears it and startNext takes
 * the head of the queue.
 */
package com.meltelin.un.tool.download;

import java.util.LinkedList;

/**
 * Downloads the queued tasks one after another and reports them to the current listener on the
 * main thread.
 */
public class DownloadManager implements DownloadEventListener {

    private static final String TAG = "DownloadManager";
    private static DownloadManager instance;

    /**
     * Built with this manager, so the messages sent by onEvent come back to it in the order they
     * were sent.
     */
    private final DownloadHandler handler = new DownloadHandler(this);
    private final LinkedList<DownloadRequest> queue = new LinkedList<DownloadRequest>();
    /**
     * The request whose thread was started last; null when idle or after stopDownload.
     */
    private DownloadRequest current;
    private DownloadListener listener;

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public void addTask(DownloadTask task) {
        // A new task is not queued directly but sent as event 100, so stopDownload can still drop
        // it while it waits in the handler.
        onEvent(100, new DownloadRequest(task, this));
    }

    /** Stops the running download and drops the queued ones. */
    public void stopDownload() {
        // Drops additions that are still pending as messages, as well as those already queued.
        handler.removeMessages(100);
        queue.clear();
        if (current != null) {
            current.stop();
            current = null;
        }
    }

    /** Called from any thread: the event goes to the main thread as message {@code event}. */
    @Override
    public void onEvent(int event, DownloadRequest download) {
        handler.sendMessage(handler.obtainMessage(event, download));
    }

    void add(DownloadRequest download) {
        queue.add(download);
        startNext();
    }

    void start(DownloadRequest download) {
        if (listener != null) {
            listener.onDownloadStart(download.getTask().getName());
        }
    }

    void resume(DownloadRequest download) {
        // Events from a request that is no longer current, such as one stopped by stopDownload,
        // are ignored here.
        if (download != current || listener == null) {
            return;
        }
        listener.onDownloadProgress(download.getTask().getName(), download.getTask().getProgress());
        listener.onDownloadSpeed(download.getTask().getName(), download.getSpeed());
    }

    void pause(DownloadRequest download) {
        // A failed download leaves its task marked paused, and the listener sees the failure
        // before the next task starts.
        download.getTask().setPaused(true);
        if (listener != null) {
            listener.onDownloadFailed(download.getTask().getName());
        }
        next(download);
    }

    void finish(DownloadRequest download) {
        DownloadLogger.log(0, TAG, download.getTask().getName() + " downloaded");
        if (listener != null) {
            listener.onDownloadComplete(download.getTask().getName());
        }
        next(download);
    }

    void cancel(DownloadRequest download) {
        if (listener != null) {
            listener.onDownloadCancelled(download.getTask().getName());
        }
        next(download);
    }

    private void next(DownloadRequest download) {
        // Only clears current when the event belongs to it, so a late event from a stopped request
        // cannot drop the running one.
        if (download == current) {
            current = null;
        }
        startNext();
    }

    private void startNext() {
        // A current request whose thread has already ended also counts as idle, even before its
        // last event is handled.
        if ((current == null || current.isDone()) && !queue.isEmpty()) {
            current = queue.removeFirst();
            new Thread(current, "download").start();
        }
    }
}
