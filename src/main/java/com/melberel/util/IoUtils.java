/*
 * Closes each non-null Closeable in turn and swallows any exception, so one failed close does not
 * stop the rest.
 */
package com.melberel.util;

import java.io.Closeable;

public class IoUtils {

    public static void close(Closeable... closeables) {
        for (Closeable c : closeables) {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
