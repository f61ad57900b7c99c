/*
 * Thin wrappers over JSONObject's opt getters. org.json also converts compatible values, so a
 * numeric string such as "12" reads as 12 from getInt.
 */
package com.melberel.util;

import org.json.JSONObject;

/**
 * 读取json字段，字段缺失或类型不符时返回默认值（字符串为""，数字为0）。
 */
public class JsonUtils {

    public static String getString(JSONObject json, String key) {
        // A value that is not a string, such as a number, comes back in its string form.
        return json.optString(key, "");
    }

    public static int getInt(JSONObject json, String key) {
        return getInt(json, key, 0);
    }

    public static int getInt(JSONObject json, String key, int defValue) {
        return json.optInt(key, defValue);
    }

    public static long getLong(JSONObject json, String key) {
        return json.optLong(key, 0L);
    }
}
