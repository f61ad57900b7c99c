/*
 * Process-wide singleton that saves the last logged-in account in preferences and holds the pay
 * listener of the payment in progress. setPayListener and takePayListener are synchronized, and
 * taking clears the slot, so each listener is handed out at most once; clearPayCache uses the same
 * take and drops the result.
 */
package com.melberel.helper;

import com.melberel.ActivityLauncher;
import com.melberel.bean.AccountInfo;
import com.melberel.bean.UserData;
import com.melberel.core.Constants;
import com.melberel.open.IGPayListener;
import com.melberel.util.PrefsUtils;

/**
 * 记住上次登录的账号，并缓存进行中的支付
 */
public class UserDataStore {
    private static final UserDataStore instance = new UserDataStore();

    private IGPayListener payListener;

    public static UserDataStore getInstance() {
        return instance;
    }

    public void save(UserData user) {
        if (user == null) {
            return;
        }
        // Only the username and login type are stored, under the same key that getLastAccount
        // reads and forgetLastAccount overwrites.
        PrefsUtils.getInstance(ActivityLauncher.getContext()).putObject(Constants.CacheKeys.lastLoginUserKey,
                new AccountInfo(user.getUsername(), user.getLoginType()));
    }

    /**
     * 上次登录的账号，没有时返回null
     */
    public AccountInfo getLastAccount() {
        return (AccountInfo) PrefsUtils.getInstance(ActivityLauncher.getContext())
                .getObject(Constants.CacheKeys.lastLoginUserKey);
    }

    public void forgetLastAccount() {
        PrefsUtils.getInstance(ActivityLauncher.getContext()).putString(Constants.CacheKeys.lastLoginUserKey, "");
    }

    public synchronized void setPayListener(IGPayListener listener) {
        payListener = listener;
    }

    /**
     * 取出并清除进行中支付的回调
     */
    public synchronized IGPayListener takePayListener() {
        IGPayListener listener = payListener;
        payListener = null;
        return listener;
    }

    /**
     * 放弃进行中的支付，之后不再回调结果
     */
    public void clearPayCache() {
        takePayListener();
    }
}
