/*
 * Stores SDK values in one private SharedPreferences file, reached through a singleton that is
 * created lazily and bound to the application context. Strings go straight through. putObject
 * serializes a Serializable with Java object streams and stores it as NO_WRAP Base64 text, and
 * getObject reverses those steps, so only values written by putObject read back as objects. Both
 * object methods log and swallow failures: a failed write leaves nothing stored, and a failed read
 * gives null.
 */
package com.melberel.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * SDK的SharedPreferences，对象以序列化后的Base64文本保存
 */
public class PrefsUtils {
    private static final String PREFS_NAME = "ig_sdk_prefs";
    /**
     * Created on the first getInstance call; the Context passed to later calls is ignored.
     */
    private static PrefsUtils instance;

    private final SharedPreferences prefs;

    private PrefsUtils(Context context) {
        // The application context is used so that the long-lived singleton keeps no Activity
        // alive.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * synchronized so that two threads calling at once cannot both see null and create two
     * instances.
     */
    public static synchronized PrefsUtils getInstance(Context context) {
        if (instance == null) {
            instance = new PrefsUtils(context);
        }
        return instance;
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // commit writes synchronously and blocks the calling thread until the value is saved.
        prefs.edit().putString(key, value).commit();
    }

    public void putObject(String key, Serializable object) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(object);
            oos.close();
            // NO_WRAP keeps the Base64 text on one line; getObject decodes it with the same flag.
            putString(key, Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP));
        } catch (Exception e) {
            LogUtils.w(LogUtils.getTag("PrefsUtils"), "putObject: " + key, e);
        }
    }

    /**
     * 没有保存或无法还原时返回null
     */
    public Object getObject(String key) {
        String text = getString(key, "");
        // A missing key reads as the empty default, so an absent key and stored empty text both
        // give null.
        if (StringUtils.isEmpty(text)) {
            return null;
        }
        try {
            ObjectInputStream ois = new ObjectInputStream(
                    new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
            try {
                return ois.readObject();
            } finally {
                ois.close();
            }
        } catch (Exception e) {
            // Bad Base64, a corrupt stream and a class that cannot be loaded all end here as null.
            LogUtils.w(LogUtils.getTag("PrefsUtils"), "getObject: " + key, e);
            return null;
        }
    }
}
