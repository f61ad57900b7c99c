/*
 * Reads a remote file's size with an HTTP HEAD request, without downloading the body.
 */
package com.melberel.net;

import com.melberel.util.LogUtils;

import java.net.HttpURLConnection;
import java.net.URL;

public class RemoteFileInfo {

    /**
     * 远程文件大小，失败时返回值<=0
     */
    public static long getContentLength(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("HEAD");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // Any status other than 200, such as 404, gives -1. A 200 reply with no length header
            // also gives -1 from getContentLengthLong, and the connection is closed in every case.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return -1;
            }
            return conn.getContentLengthLong();
        } catch (Exception e) {
            LogUtils.w(LogUtils.getTag("RemoteFileInfo"), "getContentLength: " + url, e);
            return -1;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
