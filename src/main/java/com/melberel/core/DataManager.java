/*
 * Keeps one process-wide GlobalData, holding init data and user data, in memory. It is lazily
 * restored from the preference store under coreDataKey and written back only on request. Every
 * accessor goes through getCachedGlobal, which runs checkCache first, so the object is loaded or
 * newly created before use. A change such as logout must be followed by saveCache to persist. init
 * wipes both stored entries and the in-memory copy, so the next access goes back to the store.
 */
package com.melberel.core;

import android.content.Context;

import com.melberel.bean.GlobalData;
import com.melberel.bean.InitData;
import com.melberel.bean.UserData;
import com.melberel.util.LogUtils;
import com.melberel.util.PrefsUtils;
import com.melberel.util.StringUtils;

/**
 * 缓存数据管理器
 */
public class DataManager {
    private final static String TAG = LogUtils.getTag("DataManager");
    /**
     * Zero-length array used only as a monitor around loading, saving and clearing globalData; the
     * synchronized public methods also hold the instance monitor.
     */
    private final static byte[] lock = new byte[0];
    private static DataManager instance;

    private GlobalData globalData;

    private DataManager() {
        // 私有构造函数
    }

    /**
     * The second null check inside the class lock stops two racing threads from each constructing
     * an instance.
     */
    public static DataManager getInstance() {
        if (instance == null) {
            synchronized (DataManager.class) {
                if (instance == null) {
                    instance = new DataManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化操作
     */
    public void init(Context context) {
        // Wipes persisted and in-memory data, so startup does not reuse a GlobalData saved in an
        // earlier run.
        clearCache(context);
    }

    /**
     * 全局缓存载体（包含init数据、用户信息）
     *
     * @param context 上下文对象
     * @return 返回全局缓存数据载体对象，一定不为null
     */
    public synchronized GlobalData getGlobalData(Context context) {
        return getCachedGlobal(context);
    }

    /**
     * 初始化信息
     *
     * @param context 上下文对象
     * @return 返回初始化信息
     */
    public synchronized InitData getInitData(Context context) {
        return getCachedGlobal(context).getInitData();
    }

    /**
     * 用户数据
     *
     * @param context 上下文对象
     * @return 返回用户信息，不保证一定不为null
     */
    public synchronized UserData getUserData(Context context) {
        return getCachedGlobal(context).getUserData();
    }

    /**
     * 登出
     *
     * @param context 上下文对象
     */
    public synchronized void logout(Context context) {
        // Clears only the user part and leaves init data in place; saveCache persists the change,
        // so a later reload does not bring the user back.
        getCachedGlobal(context).setUserData(null);
        saveCache(context);
    }

    /**
     * 验证登录状态
     *
     * @param context 上下文对象
     * @return 返回是否已登录
     */
    public boolean isLoggedIn(Context context) {
        // All three conditions are required: a user object, a non-zero user id and a non-empty
        // token; e.g. id 42 with an empty token counts as logged out.
        boolean flag = false;
        UserData user = getUserData(context);
        if (user != null && user.getUserId() != 0
            && !StringUtils.isEmpty(user.getToken())) {
            flag = true;
        }
        return flag;
    }

    /**
     * Single access path for the readers; after checkCache, globalData is restored or newly
     * created before it is returned.
     */
    private GlobalData getCachedGlobal(Context context) {
        checkCache(context);
        return globalData;
    }

    /**
     * 检查缓存，不存在缓存时使用缓存初始化
     *
     * @param context 上下文对象
     */
    public void checkCache(Context context) {
        // The check outside the lock skips locking once data is loaded, and the repeat inside
        // stops two threads from both reading the store; when nothing is stored, a new empty
        // GlobalData is used.
        if (globalData == null) {
            synchronized (lock) {
                LogUtils.w(TAG, "checkCache restore");
                if (globalData == null) {
                    globalData = (GlobalData) PrefsUtils.getInstance(context)
                            .getObject(Constants.CacheKeys.coreDataKey);
                    if (globalData == null) {
                        LogUtils.w(TAG, "checkCache no data");
                        globalData = new GlobalData();
                    }
                }
            }
        }
    }

    /**
     * 保存缓存
     *
     * @param context 上下文对象
     */
    public synchronized void saveCache(Context context) {
        synchronized (lock) {
            // Persists the current in-memory object under coreDataKey; nothing else writes it, so
            // changes made through the getters last only until restart unless this runs.
            PrefsUtils.getInstance(context)
                    .putObject(Constants.CacheKeys.coreDataKey, globalData);
        }
    }

    /**
     * 清空缓存
     *
     * @param context 上下文对象
     */
    public synchronized void clearCache(Context context) {
        LogUtils.d(TAG, "clear() called");
        synchronized (lock) {
            // Overwrites both keys with empty strings rather than removing them; with globalData
            // reset to null, the next checkCache reads from the store again.
            PrefsUtils.getInstance(context)
                    .putString(Constants.CacheKeys.coreDataKey, "");
            PrefsUtils.getInstance(context)
                    .putString(Constants.CacheKeys.extraKey, "");
            globalData = null;
        }
    }

}
