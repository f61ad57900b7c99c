/*
 * Holds the state of one download: source URL, target directory and file name, total remote size
 * and bytes already on disk. From these it derives a percentage and the target File. Both sizes
 * start at -2 until set, which getProgress reports as 0.
 */
package com.melberel.download;

import java.io.File;
import java.util.Locale;

/**
 * 下载信息
 */
public class DownloadInfo {
    private String url;
    private String fileName = "";
    private String directoryPath = "";
    /**
     * -2 marks an unknown size; any total of zero or below makes getProgress return 0.
     */
    private long totalSize = -2L;
    private long currentSize = -2L;

    public DownloadInfo(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getDirectoryPath() {
        return directoryPath;
    }

    public void setDirectoryPath(String directoryPath) {
        this.directoryPath = directoryPath;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getCurrentSize() {
        return currentSize;
    }

    public void setCurrentSize(long currentSize) {
        this.currentSize = currentSize;
    }

    @Override
    public String toString() {
        return "DownloadInfo{" +
               "url='" + url + '\'' +
               ", fileName='" + fileName + '\'' +
               ", directoryPath='" + directoryPath + '\'' +
               ", totalSize=" + totalSize +
               ", currentSize=" + currentSize +
               ", progress=" + getProgress() + "% }";
    }

    /**
     * 获取下载进度
     */
    public float getProgress() {
        if (totalSize <= 0) {
            return 0;
        } else {
            // Rounds to two decimals through a Locale.US format so the decimal point always
            // parses; e.g. 1 of 3 bytes gives 33.333, formatted as 33.33. The result is clamped to
            // 0..100, so a current size above the total still reports 100.
            float progress = Float.parseFloat(String.format(Locale.US, "%.2f",
                    (((float) currentSize) * 100) / ((float) totalSize)));
            if (progress < 0)
                progress = 0;
            if (progress > 100)
                progress = 100;
            return progress;
        }
    }

    public File getFile() {
        // Joins directory and name with the platform separator, the same path DownloadTask writes
        // to.
        return new File(directoryPath + File.separator + fileName);
    }
}
