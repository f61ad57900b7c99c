/*
 * Runs one resumable HTTP download on a ThreadPool owned by the task. start submits a job that
 * sizes the remote file, prepares the local file and streams the rest of the file into it.
 * transfer reports through an internal listener that logs each event and reposts it to the
 * caller's listener on the main thread. On completion, cancel or interrupt, that listener also
 * unregisters the task from DownloadManager and stops the progress ticker. A ticker thread sets
 * refreshPending every 500 ms, so progress is reported about twice a second rather than once per
 * buffer. cancel sets a flag the copy loop checks after each write, stops the ticker and stops the
 * pool.
 */
package com.melberel.download;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.melberel.net.RemoteFileInfo;
import com.melberel.util.IoUtils;
import com.melberel.util.LogUtils;
import com.melberel.util.ThreadPool;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载任务，每个独立的下载任务都有一个包含(2, 1)配置的线程池
 */
public class DownloadTask {

    /**
     * Period of the ticker thread; a lower value means more progress posts to the main thread
     * during the copy loop.
     */
    private static final long refreshIntervalMs = 500;
    private final static String TAG = LogUtils.getTag("DownloadTask");

    private DownloadRequest request;
    private Handler handler;
    private ThreadPool executor;
    private Thread refreshThread;

    /**
     * Set by the ticker thread and cleared by the download thread, hence volatile; each time it is
     * set, the copy loop sends at most one onDownloading.
     */
    private volatile boolean refreshPending;
    /**
     * Written by cancel on the caller's thread and read by the copy loop on the pool thread.
     */
    private volatile boolean cancelled;

    public DownloadTask(DownloadRequest request) {
        this.request = request;
        this.handler = new Handler(Looper.getMainLooper());
        // Each task owns its pool, so cancelling one task stops only that task's pool.
        this.executor = new ThreadPool(2, 1);
    }

    /**
     * 开始下载
     */
    public synchronized void start() {
        // 标记任务为开始状态
        cancelled = false;
        // 提交任务并执行
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The listener is read once into a final local, so the posted callbacks all go to
                // the same object.
                final DownloadListener userListener = request.listener;
                // Runs on the pool thread because it makes a network call; it returns null when
                // the remote size is unknown, which transfer turns into onInterrupt.
                final DownloadInfo info = createInfo(request.url, request.directory.getAbsolutePath());
                transfer(info, new DownloadListener() {
                    @Override
                    public void onDownloading(final DownloadInfo downloadInfo) {
                        // The same DownloadInfo keeps being changed by the copy loop, so the
                        // posted callback can see a larger size than the one logged here.
                        LogUtils.d(TAG, "onDownloading: %s(%.2f%%)", downloadInfo.getFileName(), downloadInfo.getProgress());
                        if (userListener == null)
                            return;

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                userListener.onDownloading(downloadInfo);
                            }
                        });
                    }

                    @Override
                    public void onComplete(final DownloadInfo downloadInfo) {
                        LogUtils.e(TAG, "onComplete: %s", downloadInfo.getFileName());
                        // Unregistering before the post lets a listener enqueue the same URL again
                        // from onComplete without being rejected as a duplicate.
                        removeFromManager();
                        stopRefresh();
                        if (userListener == null)
                            return;

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                userListener.onComplete(downloadInfo);
                            }
                        });
                    }

                    @Override
                    public void onCancel(final DownloadInfo downloadInfo, final String message) {
                        // Like onComplete, this unregisters the task and stops the ticker before
                        // the listener is told.
                        LogUtils.d(TAG, "onCancel: %s(%s)", downloadInfo.getFileName(), message);
                        removeFromManager();
                        stopRefresh();
                        if (userListener == null)
                            return;

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                userListener.onCancel(downloadInfo, message);
                            }
                        });
                    }

                    @Override
                    public void onInterrupt(final DownloadInfo downloadInfo, final String message) {
                        // downloadInfo is null when createInfo failed, so the log guards it and
                        // the listener may receive null.
                        LogUtils.e(TAG, "onInterrupt: %s(%s)", (downloadInfo == null ? "null" : downloadInfo.getFileName()), message);
                        removeFromManager();
                        stopRefresh();
                        if (userListener == null)
                            return;

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                userListener.onInterrupt(downloadInfo, message);
                            }
                        });
                    }
                });
            }
        });
    }

    private DownloadInfo createInfo(String url, String path) {
        // Unknown or empty remote files give null, which stops the download before anything is
        // created on disk.
        long contentLength = RemoteFileInfo.getContentLength(url);
        if (contentLength <= 0)
            return null;

        DownloadInfo info = new DownloadInfo(url);
        // 获取文件名
        String fileName = url.substring(url.lastIndexOf("/") + 1);

        String extension = "";
        if (fileName.contains(".")) {
            extension = fileName.substring(fileName.lastIndexOf("."));
            fileName = fileName.substring(0, fileName.lastIndexOf("."));
        } else {
            LogUtils.d(TAG, "createDownloadInfo: Extension is inValid: ", fileName);
        }

        // Putting the size in the name ties a partial file to one remote size: if the server's
        // size changes, a new name is used and the old partial file is not resumed; e.g. app.zip
        // of 2048 bytes becomes app[2048].zip.
        fileName = fileName + "[" + contentLength + "]";
        fileName = fileName + extension;

        // 设置文件信息
        info.setFileName(fileName);
        info.setTotalSize(contentLength);
        info.setDirectoryPath(path);

        // 判断文件是否存在及大小验证工作
        File file = new File(path);
        // Creates the whole directory chain if it is missing.
        if (!file.exists()) {
            file.mkdirs();
        }

        file = new File(file, fileName);
        Log.e(TAG, file.getAbsolutePath());
        // A local file larger than the remote one cannot be a prefix of it, so it is deleted and
        // the download starts from zero.
        if (file.exists() && file.length() > contentLength) {
            file.delete();
        }
        // The file must exist so that its length, 0 for a new file, can serve as the resume
        // offset.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Bytes already on disk; transfer asks the server for the range starting here.
        info.setCurrentSize(file.length());
        return info;
    }

    /**
     * 文件传输
     */
    private void transfer(DownloadInfo info, DownloadListener listener) {
        // Null means createInfo could not get a positive remote size.
        if (info == null) {
            listener.onInterrupt(info, "Download Url Error or Network Disconnected!");
            return;
        }
        // 校验下载的URL和文件
        if (info.getCurrentSize() == info.getTotalSize() && info.getTotalSize() > 0) {
            listener.onComplete(info);
        } else if (info.getCurrentSize() < info.getTotalSize()) {
            InputStream inputStream = null;
            RandomAccessFile randomAccessFile = null;
            String url = info.getUrl();
            long currentSize = info.getCurrentSize();
            long totalSize = info.getTotalSize();
            if (totalSize < 0) {
                listener.onCancel(info, "Download Url Error");
                return;
            }
            // The first progress event carries the resume offset, sent before connecting.
            listener.onDownloading(info);
            try {
                URL downloadUrl = new URL(url);
                HttpURLConnection httpConnection = (HttpURLConnection) downloadUrl.openConnection();
                httpConnection.setDoInput(true);

                // 设置连接属性
                httpConnection.setConnectTimeout(10000);
                httpConnection.setReadTimeout(25000);
                httpConnection.setRequestProperty("Connection", "Keep-Alive");
                // Asks only for the missing tail; e.g. 1000 bytes on disk sends bytes=1000-.
                httpConnection.setRequestProperty("RANGE", "bytes=" + currentSize + "-");
                // 连接,从Web获取数据
                httpConnection.connect();
                inputStream = httpConnection.getInputStream();
                // 服务器不支持断点续传时返回整个文件，从头写入
                if (httpConnection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                    // A status other than 206 means the body is the whole file, so writing starts
                    // again at offset 0 and overwrites the partial data instead of appending a
                    // second copy after it.
                    currentSize = 0;
                }
                if (inputStream != null) {
                    // 写入文件
                    File file = new File(info.getDirectoryPath() + File.separator
                                         + info.getFileName());
                    // rw mode keeps the existing bytes, so seeking to the offset lets the
                    // remaining range be written after them.
                    randomAccessFile = new RandomAccessFile(file, "rw");
                    randomAccessFile.seek(currentSize);
                    byte[] buffer = new byte[8 * 1024];
                    int length;
                    // The ticker starts only when data is about to flow; the onComplete, onCancel
                    // and onInterrupt callbacks each stop it.
                    startRefresh();
                    while ((length = inputStream.read(buffer)) != -1) {
                        randomAccessFile.write(buffer, 0, length);
                        currentSize = currentSize + length;
                        info.setCurrentSize(currentSize);
                        // Progress goes out only after the ticker has flagged an interval, and the
                        // flag is then reset, which limits callbacks to about one per 500 ms.
                        if (refreshPending) {
                            listener.onDownloading(info);
                            refreshPending = false;
                        }
                        // 取消下载
                        if (cancelled) {
                            // Checked after the write, so the chunk just read stays on disk and
                            // the partial file can be resumed.
                            break;
                        }
                    }
                    // 下载完毕
                    if (currentSize == totalSize) {
                        listener.onComplete(info);
                    } else {
                        listener.onCancel(info, "Cancel Download");
                    }
                } else
                    listener.onCancel(info, "No InputStream");
            } catch (Exception e) {
                // Network and file errors, including timeouts from the 10 s connect and 25 s read
                // limits, end in onInterrupt with the exception text.
                listener.onInterrupt(info, "Exception" + e);
            } finally {
                // Closes the stream and the file on every branch of the try block.
                IoUtils.close(inputStream, randomAccessFile);
            }
        } else if (info.getTotalSize() < 0) {
            listener.onInterrupt(info, "Download Url Error!");
        } else {
            listener.onInterrupt(info, "Local File Size is Invalid!");
        }
    }

    private synchronized void startRefresh() {
        // The ticker loops until interrupted; the InterruptedException from sleep is its only
        // exit, so stopRefresh must interrupt it or the thread keeps running.
        refreshThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        Thread.sleep(refreshIntervalMs);
                        refreshPending = true;
                        Log.w(TAG, "refreshing");
                    }
                } catch (InterruptedException e) {
                    // 正常的跳出
                }
            }
        });
        refreshThread.start();
    }

    private synchronized void stopRefresh() {
        // Interrupting is enough to end the ticker; the field stays set, and a later startRefresh
        // replaces it.
        if (refreshThread != null && refreshThread.isAlive()) {
            refreshThread.interrupt();
            Log.e(TAG, "stopRefreshUI");
        }
    }

    /**
     * 取消当前下载
     */
    public synchronized void cancel() {
        // The flag makes the copy loop exit after its current write; the ticker is stopped here
        // too, because cancel can come before any callback would stop it.
        cancelled = true;
        stopRefresh();
        // isFinished keeps stop from being called on a pool that has already finished.
        if (executor != null && !executor.isFinished()) {
            executor.stop();
        }
    }

    private void removeFromManager() {
        // Removes the task by its request URL, the key enqueue registered it under.
        DownloadManager.getInstance().removeTask(request.url);
    }
}
