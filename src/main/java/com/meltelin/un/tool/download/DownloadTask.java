/*
 * Holds the name, URL, local path and expected byte total of one download, plus a mutable progress
 * value, a done-byte count and a pause flag. Name, URL, path and total are fixed at construction.
 * Progress and done bytes have separate setters, so nothing here keeps them consistent or checks
 * the done bytes against the total.
 */
package com.meltelin.un.tool.download;

public class DownloadTask {
    private String name;
    private String url;
    private String path;
    // true-暂停下载
    private boolean paused = false;
    // 下载进度
    private float progress = 0f;
    // 需要下载字节总量
    private long totalBytes = 0L;
    // 已经下载好的字节量
    private long doneBytes = 0L;
    
    public DownloadTask(String name, String url,
                        String path, long totalBytes) {
        super();
        this.name = name;
        this.url = url;
        this.path = path;
        this.totalBytes = totalBytes;
    }
    
    public String getName() {
        return name;
    }
    
    public void setDoneBytes(long doneBytes) {
        this.doneBytes = doneBytes;
    }
    
    public void setProgress(float progress) {
        this.progress = progress;
    }
    
    public void setPaused(boolean paused) {
        this.paused = paused;
    }
    
    public String getUrl() {
        return url;
    }
    
    public String getPath() {
        return path;
    }
    
    public float getProgress() {
        return progress;
    }
    
    public long getTotalBytes() {
        return totalBytes;
    }
    
    public long getDoneBytes() {
        return doneBytes;
    }
}
