/*
 * Each request runs once on the thread DownloadManager starts, streams the task's URL into a part
 * file and hands every step to its listener as a numbered event. stop only sets a flag that the
 * copy loop checks between reads, so a stop takes effect after the current read returns, and the
 * part file is deleted and event 105 sent. Progress and speed are written into the task and the
 * speed field before each progress event.
 */
package com.meltelin.un.tool.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one task's file over HTTP on its own thread (into name_DLTMP, renamed when whole) and
 * reports each step to its listener:
 * 101 started, 102 progress, 103 failed (the task is left paused), 104 finished, 105 stopped.
 */
public class DownloadRequest implements Runnable {

    private static final String TAG = "DownloadRequest";

    private final DownloadTask task;
    private final DownloadEventListener listener;
    /**
     * Both flags are written and read on different threads, hence volatile.
     */
    private volatile boolean stopped = false;
    private volatile boolean ended = false;
    private long speed = 0L;

    public DownloadRequest(DownloadTask task, DownloadEventListener listener) {
        this.task = task;
        this.listener = listener;
    }

    public DownloadTask getTask() {
        return task;
    }

    public long getSpeed() {
        return speed;
    }

    public void stop() {
        stopped = true;
    }

    /** True once the download thread has ended, whether or not its last event was handled. */
    public boolean isDone() {
        return ended;
    }

    public void run() {
        File file = new File(task.getPath(), task.getName());
        File part = new File(task.getPath(), task.getName() + "_DLTMP");
        // The start event is sent before the connection opens, so it arrives even when the
        // connection then fails.
        listener.onEvent(101, this);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(task.getUrl()).openConnection();
            // A stalled connect or read throws after 10 seconds and ends as event 103, or 105 if
            // stopped meanwhile.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            // getContentLength gives -1 when the length is unknown; progress then stays 0 while
            // the speed is still reported.
            long total = task.getTotalBytes() > 0 ? task.getTotalBytes() : connection.getContentLength();
            new File(task.getPath()).mkdirs();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(part);
            byte[] buffer = new byte[8192];
            long done = 0L;
            long start = System.currentTimeMillis();
            long lastReport = 0L;
            int n;
            try {
                while (!stopped && (n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    done += n;
                    long now = System.currentTimeMillis();
                    // Progress events are limited to one every 200 ms at most, however small the
                    // reads are.
                    if (now - lastReport >= 200) {
                        lastReport = now;
                        report(done, total, start);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            // A stopped download never gets its final name; the part is deleted and reported as
            // stopped, while a failed rename is reported as a failure.
            if (stopped || !part.renameTo(file)) {
                part.delete();
                listener.onEvent(stopped ? 105 : 103, this);
                return;
            }
            // Sends the final numbers even if the last 200 ms window skipped them, so progress
            // ends at done / total.
            report(done, total, start);
            listener.onEvent(104, this);
        } catch (IOException e) {
            DownloadLogger.log(3, TAG, task.getName() + " download error " + e);
            part.delete();
            listener.onEvent(stopped ? 105 : 103, this);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            // Set last, after every event, so startNext sees the thread as over only once it has
            // nothing left to send.
            ended = true;
        }
    }

    private void report(long done, long total, long start) {
        task.setDoneBytes(done);
        task.setProgress(total > 0 ? (float) done / total : 0f);
        // At least 1 ms so the division never fails; e.g. 1,048,576 bytes after 2,000 ms gives
        // 524,288 bytes per second, and with a total of 4,194,304 the progress is 0.25.
        long spent = Math.max(1L, System.currentTimeMillis() - start);
        speed = done * 1000L / spent;
        listener.onEvent(102, this);
    }
}
