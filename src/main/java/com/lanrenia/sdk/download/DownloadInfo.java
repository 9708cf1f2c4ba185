/*
 * Describes one download task: the user and task ids, the source url, the target path and file
 * name, and the total and received byte counts.
 */
package com.lanrenia.sdk.download;

/**
 * 下载任务
 */
public class DownloadInfo {

    private String userId;
    private String taskId;
    private String url;
    private String filePath;
    private String fileName;
    /**
     * A long, so sizes above Integer.MAX_VALUE bytes (about 2 GiB) fit; unset reads 0.
     */
    private long fileSize;
    /**
     * Also a long starting at 0; nothing here keeps it at or below fileSize.
     */
    private long downloadSize;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }
}
