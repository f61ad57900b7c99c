package com.melberel.download;

/**
 * 下载监听器
 */
public interface DownloadListener {
    /**
     * 下载中
     * @param info 下载信息
     */
    void onDownloading(DownloadInfo info);

    /**
     * 下载完成
     * @param info 下载信息
     */
    void onComplete(DownloadInfo info);

    /**
     * 下载取消
     * @param info 下载信息
     * @param message 信息
     */
    void onCancel(DownloadInfo info, String message);

    /**
     * 下载意外终止
     * @param info 下载信息
     * @param message 信息
     */
    void onInterrupt(DownloadInfo info, String message);
}
