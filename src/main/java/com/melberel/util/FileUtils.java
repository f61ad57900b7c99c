/*
 * File helpers: write a string as UTF-8, read a file into a StringBuilder, and collect every file
 * under a directory tree. Each closes its streams through IoUtils.
 */
package com.melberel.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.List;

public class FileUtils {

    public static void writeFile(String path, String data) throws Exception {
        File file = new File(path);
        // Missing parent directories are created first; an existing file is overwritten, not
        // appended to.
        file.getParentFile().mkdirs();
        Writer writer = new OutputStreamWriter(new FileOutputStream(file), "utf-8");
        try {
            writer.write(data);
        } finally {
            IoUtils.close(writer);
        }
    }

    /**
     * 读取失败时返回空内容，不返回null
     */
    public static StringBuilder readFile(File file, String charset) {
        StringBuilder sb = new StringBuilder();
        Reader reader = null;
        try {
            reader = new InputStreamReader(new FileInputStream(file), charset);
            // A 1024-character buffer is read until end of stream; if reading fails part way, the
            // text read so far is kept and returned.
            char[] buf = new char[1024];
            int len;
            while ((len = reader.read(buf)) != -1) {
                sb.append(buf, 0, len);
            }
        } catch (Exception e) {
            LogUtils.w(LogUtils.getTag("FileUtils"), "readFile: " + file, e);
        } finally {
            IoUtils.close(reader);
        }
        return sb;
    }

    /**
     * 把目录下（含子目录）的文件加入list并返回它
     */
    public static List<File> listFiles(String dir, List<File> list) {
        // listFiles returns null for a missing or unreadable directory, and such a directory is
        // skipped.
        File[] files = new File(dir).listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    // Subdirectories are walked recursively into the same list; only files are
                    // added, never directories themselves.
                    listFiles(f.getPath(), list);
                } else {
                    list.add(f);
                }
            }
        }
        return list;
    }
}
