/*
 * Wraps android.util.Log with SDK-prefixed tags and one shared print path for all four levels.
 * getTag("Foo") gives "IGSDK_Foo".
 */
package com.melberel.util;

import android.util.Log;

/**
 * 日志工具。格式化参数可选，最后一个参数是Throwable时一并输出堆栈。
 */
public class LogUtils {
    private static final String BASE_TAG = "IGSDK";

    public static String getTag() {
        return BASE_TAG;
    }

    public static String getTag(String name) {
        return BASE_TAG + "_" + name;
    }

    public static void d(String tag, String msg, Object... args) {
        print(Log.DEBUG, tag, msg, args);
    }

    public static void i(String tag, String msg, Object... args) {
        print(Log.INFO, tag, msg, args);
    }

    public static void w(String tag, String msg, Object... args) {
        print(Log.WARN, tag, msg, args);
    }

    public static void e(String tag, String msg, Object... args) {
        print(Log.ERROR, tag, msg, args);
    }

    private static void print(int priority, String tag, String msg, Object... args) {
        Throwable tr = null;
        // A trailing Throwable is picked out for its stack trace and is also left in args for
        // formatting; a message with no format specifiers simply ignores it.
        if (args.length > 0 && args[args.length - 1] instanceof Throwable) {
            tr = (Throwable) args[args.length - 1];
        }
        String text = msg;
        if (args.length > 0) {
            try {
                // With a message such as "getMetaString: key" and args [e], format returns the
                // message unchanged, and the stack trace is appended below.
                text = String.format(msg, args);
            } catch (Exception e) {
                // A message whose '%' does not match the args, such as "100% done", is logged as
                // written instead of throwing.
                text = msg;
            }
        }
        if (tr != null) {
            text = text + '\n' + Log.getStackTraceString(tr);
        }
        Log.println(priority, tag, text);
    }
}
