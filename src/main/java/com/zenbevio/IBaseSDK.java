/*
 * A template base for an SDK adapter. Each public SDK method logs a start line through the
 * abstract Log hook, calls the matching abstract method that a subclass supplies, then logs an end
 * line. Login, Center and the many Pay overloads fill in default arguments, passing "" as the
 * callback name when none is given, and all pay paths meet in the seven-argument SDKPay.
 * setLogState only stores the log flag and level in protected fields.
 */
package com.zenbevio;

public abstract class IBaseSDK {
    protected ELogLevel mLogLevel = ELogLevel.None;
    protected boolean mIsLog = false;
    /**
     * Set per instance from the runtime class, so each subclass logs under its own simple name.
     */
    protected String Tag = getClass().getSimpleName();

    public void setLogState(boolean bIsLog, ELogLevel eLogLevel) {
        mIsLog = bIsLog;
        mLogLevel = eLogLevel;
    }

    /**
     * Sends the message through the subclass's Log, tagged with Tag.
     */
    public void Log(String content) {
        Log(Tag, content);
    }



    public void SDKInit() {
        Log(Tag, "Start SDKInit");
        Init();
        Log(Tag, "End SDKInit");
    }

    public void SDKAppUpdate() {
        Log(Tag, "Start SDKAppUpdate");
        AppUpdate();
        Log(Tag, "End SDKAppUpdate");
    }

    public void SDKLogin() {
        this.SDKLogin("");
    }

    /**
     * Hands the callback name to Login unchanged; the no-argument SDKLogin passes "".
     */
    public void SDKLogin(String CPCallbakFunc) {
        Log(Tag, "Start SDKLogin");
        Login(CPCallbakFunc);
        Log(Tag, "End SDKLogin");
    }

    public void SDKLogout() {
        Log(Tag, "Start SDKLogout");
        Logout();
        Log(Tag, "End SDKLogout");
    }

    public void SDKSwithAccount() {
        Log(Tag, "Start SDKSwithAccount");
        SwithAccount();
        Log(Tag, "End SDKSwithAccount");
    }

    public void SDKCenter() {
        this.SDKCenter("");
    }

    public void SDKCenter(String CPCallbakFunc) {
        Log(Tag, "Start SDKCenter");
        Center(CPCallbakFunc);
        Log(Tag, "End SDKCenter");

    }

    /**
     * The shorter overloads fill the gaps with iapID "", ratio 10, the fixed default product name
     * and callback "". For example, SDKPay(6.0, 3, 7) calls Pay(6.0, "", default name, 10, 3, 7,
     * "").
     */
    public void SDKPay(double price, int gameServerId, int roleId) {
        SDKPay(price, "", "閽荤煶", 10, gameServerId, roleId, "");
    }

    public void SDKPay(double price, String productName, int gameServerId, int roleId) {
        SDKPay(price, "", productName, 10, gameServerId, roleId, "");
    }

    /**
     * The int-ratio and String-productName overloads differ only in that argument's type, so a
     * call with a String argument there picks the productName version.
     */
    public void SDKPay(double price, int ratio, int gameServerId, int roleId) {
        SDKPay(price, "", "閽荤煶", ratio, gameServerId, roleId, "");
    }

    public void SDKPay(double price, String productName, int gameServerId, int roleId, String CPCallbakFunc) {
        SDKPay(price, "", productName, 10, gameServerId, roleId, CPCallbakFunc);
    }

    public void SDKPay(double price, int ratio, int gameServerId, int roleId, String CPCallbakFunc) {
        SDKPay(price, "", "閽荤煶", ratio, gameServerId, roleId, CPCallbakFunc);
    }

    public void SDKPay(double price, String iapID, int ratio, int gameServerId, int roleId, String CPCallbakFunc) {
        SDKPay(price, iapID, "閽荤煶", ratio, gameServerId, roleId, CPCallbakFunc);
    }

    public void SDKPay(double price, String iapID, String productName, int ratio, int gameServerId, int roleId, String CPCallbakFunc) {
        Log(Tag, "Start SDKPay");
        Pay(price, iapID, productName, ratio, gameServerId, roleId, CPCallbakFunc);
        Log(Tag, "End SDKPay");
    }


    public void SDKCollectData(Object object) {
        Log(Tag, "Start SDKCollectData");
        CollectData(object);
        Log(Tag, "End SDKCollectData");
    }


    public void SDKShare(Object object) {
        Log(Tag, "Start SDKShare");
        Share(object);
        Log(Tag, "End SDKShare");
    }

    public void SDKTracking() {
        Log(Tag, "Start SDKTracking");
        Tracking();
        Log(Tag, "End SDKTracking");
    }

    public void SDKFunction(String JsonInfo) {
        Log(Tag, "Start SDKFunction");
        Function(JsonInfo);
        Log(Tag, "End SDKFunction");
    }


    public void SDKExit() {
        Log(Tag, "Start SDKExit");
        Exit();
        Log(Tag, "End SDKExit");
    }

    /**
     * Called by every public SDK method before and after its hook.
     */
    protected abstract void Log(String LogTag, String LogMessage);

    protected abstract void Init();

    protected abstract void AppUpdate();

    protected abstract void Login(String CPCallbakFunc);

    protected abstract void Logout();

    protected abstract void SwithAccount();

    protected abstract void Center(String CPCallbakFunc);

    protected abstract void Pay(double price, String iapID, String productName, int ratio, int gameServerId, int roleId, String CPCallbakFunc);

    protected abstract void CollectData(Object object);

    protected abstract void Share(Object object);

    protected abstract void Tracking();

    protected abstract void Function(String JsonInfo);

    protected abstract void Exit();


    public enum ELogLevel {
        None, VERBOSE, DEBUG, INFO, WARN, ERROR;

        /**
         * Matches the trimmed text exactly against the constant names, so " DEBUG " gives DEBUG,
         * while "debug", unknown text or null give null instead of throwing.
         */
        public static ELogLevel getByString(String sLevelText) {
            if (sLevelText != null) {
                try {
                    return ELogLevel.valueOf(sLevelText.trim());
                } catch (IllegalArgumentException e) {
                    return null;
                }
            }
            return null;
        }
    }
}
