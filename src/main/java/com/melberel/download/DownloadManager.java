/*
 * Coordinates downloads keyed by URL. enqueue creates and starts a DownloadTask for each URL
 * unless one is already registered. The task calls removeTask when it completes, is cancelled or
 * is interrupted, so the map holds only unfinished work. cancelTask and cancelAll stop tasks and
 * drop them from the map. The static download method is separate: it transfers nothing and only
 * checks, on a background thread, whether a finished file for the URL is already in a directory,
 * then reports the result on the main thread.
 */
package com.melberel.download;

import android.os.Handler;
import android.os.Looper;

import com.melberel.net.RemoteFileInfo;
import com.melberel.util.LogUtils;
import com.melberel.util.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 下载器管理器，用于管理下载
 */
public class DownloadManager {
    private final static String TAG = LogUtils.getTag("DownloadManager");

    private static DownloadManager instance;

    private DownloadManager() {
        // Private constructor
    }

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }

        return instance;
    }

    /**
     * Created lazily by enqueue and null until the first request; cancelTask and cancelAll check
     * for that null.
     */
    private Map<String, DownloadTask> tasks;

    /**
     * 将下载项加入队列，立刻开始下载
     *
     * @param request 下载请求项
     */
    public synchronized void enqueue(DownloadRequest request) {
        if (tasks == null)
            tasks = new HashMap<>();

        // 重复下载拒绝
        if (tasks.containsKey(request.url))
            return;

        DownloadTask task = new DownloadTask(request);
        // Keyed by the request URL, the same key the task uses to remove itself when it finishes.
        tasks.put(request.url, task);
        task.start();
    }

    /**
     * 取消下载任务
     */
    public synchronized void cancelTask(String url) {
        if (tasks == null || tasks.isEmpty()) {
            return;
        }

        if (tasks.containsKey(url)) {
            // The task is cancelled before its entry is removed; a later removeTask from the
            // task's own callbacks finds no entry and does nothing.
            tasks.get(url).cancel();
            tasks.remove(url);
        }
    }

    /**
     * 取消所有下载任务
     */
    public synchronized void cancelAll() {
        if (tasks == null || tasks.isEmpty()) {
            return;
        }

        // All tasks are cancelled first and the map is cleared once afterwards, since removing
        // entries during this iteration would make the iterator throw.
        for (Map.Entry<String, DownloadTask> entry : tasks.entrySet()) {
            entry.getValue().cancel();
        }

        if (!tasks.isEmpty())
            tasks.clear();
    }

    /**
     * 移除下载器，该操作不会取消下载任务
     */
    public synchronized void removeTask(String url) {
        if (tasks.containsKey(url)) {
            tasks.remove(url);
        }
    }

    /**
     * 获取下载结果，结果异步回调到主线程
     *
     * @param callback 回调接口，返回下载结果
     */
    public static void download(final String url, final File directory, final Callback callback) {
        // Handler on the main looper, so every result, on every exit path, is delivered on the UI
        // thread.
        final Handler handler = new Handler(Looper.getMainLooper());

        // An empty URL fails at once without starting a thread, reporting size 0.
        if (StringUtils.isEmpty(url)) {
            if (callback != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(false, null, 0);
                    }
                });
            }
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // 获取远程文件大小
                final long fileSize = RemoteFileInfo.getContentLength(url);
                if (fileSize <= 0) {
                    if (callback != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(false, null, 0);
                            }
                        });
                    }
                    return;
                }

                // 验证目录
                if (directory == null || !directory.exists() || !directory.isDirectory()) {
                    if (callback != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(false, null, fileSize);
                            }
                        });
                    }
                    return;
                }

                // 获取本地文件
                String fileName = url.substring(url.lastIndexOf("/") + 1);
                String extension = "";
                if (fileName.contains(".")) {
                    extension = fileName.substring(fileName.lastIndexOf("."));
                    fileName = fileName.substring(0, fileName.lastIndexOf("."));
                }
                fileName = fileName + "[" + fileSize + "]";
                fileName = fileName + extension;
                final File targetFile = new File(directory, fileName);
                if (callback != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Success needs the file to exist with exactly the remote size, so a
                            // partial file reports false together with the size.
                            if (targetFile.exists() && targetFile.length() == fileSize) {
                                callback.onResult(true, targetFile, fileSize);
                            } else {
                                callback.onResult(false, null, fileSize);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    public interface Callback {
        /**
         * 回调，返回下载结果
         *
         * @param success 是否下载成功
         * @param file    本地文件，仅下载成功时返回，其他情况返回null
         * @param size    远程文件大小
         */
        void onResult(boolean success, File file, long size);
    }
}
