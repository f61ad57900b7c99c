/*
 * Holds one download: the source URL, which is also the manager's task key, the target directory
 * and an optional listener.
 */
package com.melberel.download;

import java.io.File;

/**
 * 下载请求项
 */

public class DownloadRequest {

    public String url;

    public File directory;

    public DownloadListener listener;

    public DownloadRequest(String url, File directory, DownloadListener listener) {
        this.url = url;
        this.directory = directory;
        this.listener = listener;
    }
}
