/*
 * Connects the Unity player to the YiWanForeignSDK wrapper and the IGSDK platform SDK. onCreate
 * builds the wrapper first, then sets up the clipboard helper and IGSDK. The lifecycle overrides
 * forward resume, pause, destroy and activity results to IGSDK. The public SDK methods post their
 * calls to the UI thread, and results return through sendMessageToUnity as JSON strings. The
 * meta-data getters share one lazily fetched Bundle that holds this activity's manifest meta-data.
 */
package com.telnora.rsyj;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.widget.Toast;

import com.melberel.open.IGSDK;
import com.zenbevio.IBaseSDK;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONException;

public class MainActivity extends UnityPlayerActivity {

    /**
     * UnityPlayer.UnitySendMessage addresses a GameObject by name, so every message from
     * sendMessageToUnity goes to the object with this name.
     */
    private static final String UnityObjectName = "Main Camera";
    /**
     * Every bridge method and sendMessageToUnity dereferences this, so it must be built in
     * onCreate before any of them runs.
     */
    private YiWanForeignSDK mSDKInstance;

    /**
     * Holds the parsed pay request between SDKPay and its posted runnable, which reads it and then
     * clears it.
     */
    private JsonData mPayData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The wrapper is built before CopyFunction and IGSDK are set up, because IGSDK callbacks
        // reach Unity through mSDKInstance.
        super.onCreate(savedInstanceState);
        //添加SDK不同类型回调函数
        createYiWanForeignSDK();
        //初始化复制
        CopyFunction.Init(this);
        //SDK 初始化
        IGSDK.onCreate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IGSDK.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        IGSDK.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        IGSDK.onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // IGSDK gets the first look at the result, and the default handling runs only when it
        // returns false.
        if (!IGSDK.onActivityResult(this, requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    //SDK初始化
    public void SDKInit() {
        // Posting to the UI thread lets callers on other threads use this, since the SDK call
        // always runs on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSDKInstance.SDKInit();
            }
        });
    }

    //SDK登录
    public void SDKLogin() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSDKInstance.SDKLogin();
            }
        });
    }

    /**
     * The string argument is ignored, and this behaves like the no-argument SDKLogin.
     */
    public void SDKLogin(String str) {
        SDKLogin();
    }

    //SDK切换账号
    public void SDKSwitchAccount() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSDKInstance.SDKSwithAccount();
            }
        });
    }

    //SDK支付
    public void SDKPay(String json) {
        try {
            // Parsing happens on the calling thread, so malformed JSON is caught below and nothing
            // is posted.
            mPayData = new JsonData(json);
            runOnUiThread(new Runnable() {
                //支付
                @Override
                public void run() {
                    // The runnable reads the shared field when it runs, so several calls made
                    // before it runs all pay with the data from the latest call. Runnables that
                    // find the field already cleared do nothing.
                    if(null != mPayData) {
                        double price = mPayData.getDataDouble("price");
                        // A -1 from getDataDouble makes it read price as an int. For example, JSON
                        // {"price":6} is passed on as 6.0.
                        if ( -1 == price ) price = mPayData.getDataInt("price");
                        String productID = mPayData.getDataString("productID");
                        String productName = mPayData.getDataString("productName");
                        int num = mPayData.getDataInt("num");
                        int roleID = mPayData.getDataInt("roleID");
                        int serverID = mPayData.getDataInt("serverID");
                        String param = mPayData.getDataString("param");
                        // The field is cleared before the SDK call, so the next SDKPay starts with
                        // fresh data.
                        mPayData = null;
                        mSDKInstance.SDKPay(price, productID, productName, num, roleID, serverID, param);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The stateCode comes from PayCallbackStateCode. Success sends
     * {"func":"OnSDKPay","stateCode":1} to OnSDKCallBack.
     */
    public void OnSDKPay(int stateCode) {
        JsonData data = new JsonData();
        data.setData("func", "OnSDKPay");
        data.setData("stateCode", stateCode);
        sendMessageToUnity("OnSDKCallBack", data.toString());
    }

    //SDK收集数据
    public void SDKCollectData(final String json) {
        // Each posted runnable hands on its own payload, so calls made before it runs are all sent.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSDKInstance.SDKCollectData(json);
            }
        });
    }

    //SDK分享
    public void SDKShare(final String json)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSDKInstance.SDKShare(json);
            }
        });
    }

    //SDK用户中心
    public void SDKUserCenter() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSDKInstance.SDKCenter();
            }
        });
    }

    //SDK注销
    public void SDKLogout() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSDKInstance.SDKLogout();
            }
        });
    }

    //SDK退出
    public void SDKExit() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSDKInstance.SDKExit();
            }
        });
    }

    /**
     * Log output is configured only when the LogLevel meta-data maps to a level; otherwise
     * setLogState is not called here. IsLog defaults to false when the key is absent.
     */
    private void createYiWanForeignSDK() {
        mSDKInstance = new YiWanForeignSDK(this);
        Boolean isLog = getMetaDataBoolean("IsLog");
        IBaseSDK.ELogLevel logLevel = IBaseSDK.ELogLevel.getByString(getMetaDataString("LogLevel"));
        if (null != logLevel)
            mSDKInstance.setLogState(isLog, logLevel);
    }

    /**
     * Reads the "text" key, so {"text":"abc"} puts "abc" on the clipboard. A null value copies
     * nothing, and bad JSON is only printed.
     */
    public void CopyText(String json) {
        try {
            JsonData jsonData = new JsonData(json);
            String copy = jsonData.getDataString("text");
            if(null != copy) CopyFunction.Copy(copy);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Replies to Unity with {"func":"OnPaste","text":...}. The text is "" when CopyFunction.Paste
     * has nothing to give.
     */
    public void PasteText() {
        JsonData data = new JsonData();
        data.setData("func", "OnPaste");
        data.setData("text", CopyFunction.Paste());
        sendMessageToUnity("OnSDKCallBack", data.toString());
    }

    /**
     * Caches the activity's manifest meta-data, fetched once on first use by initBundle.
     */
    private Bundle mBundle = null;

    private void initBundle() {
        try {
            // The lookup runs only while the cache is empty, and a failure is printed and leaves
            // mBundle unchanged.
            if (null == mBundle) {
                ActivityInfo info = this.getPackageManager().getActivityInfo(this.getComponentName(), PackageManager.GET_META_DATA);
                mBundle = info.metaData;
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getMetaDataInt(String key) {
        initBundle();
        // -1 is returned for a missing key, so callers cannot tell it apart from a stored -1.
        return mBundle.getInt(key, -1);
    }

    public String getMetaDataString(String key) {
        return getMetaDataString(key, "");
    }

    public String getMetaDataString(String key, String def) {
        initBundle();
        return mBundle.getString(key, def);
    }

    public String getMetaDataIntOrString(String key) {
        String value = getMetaDataString(key, "");
        if("" == value) {
            int iValue = getMetaDataInt(key);
            // -1 is getMetaDataInt's missing-key default, so a key with no int value gives "". A
            // stored 5 gives "5".
            if(-1 == iValue)
                return "";
            return String.valueOf(iValue);
        }
        return value;
    }

    public Boolean getMetaDataBoolean(String key) {
        initBundle();
        // A missing key reads as false.
        return mBundle.getBoolean(key, false);
    }

    //获取版本号
    public String getAppVersion() {
        PackageManager pm = this.getPackageManager();
        PackageInfo info = null;

        String version = "";

        try {
            info = pm.getPackageInfo(this.getPackageName(), 0);
            // This is the human-readable versionName, not the version code. It is "" if the
            // package lookup fails.
            version = info.versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;
    }

    public String getAppName() {
        try {
            PackageManager pm = this.getPackageManager();
            PackageInfo info = pm.getPackageInfo(this.getPackageName(), 0);
            // labelRes is the resource id of the app label, resolved here in the current locale.
            // Any failure returns "".
            int resName = info.applicationInfo.labelRes;
            return this.getResources().getString(resName);

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    //向Unity发送信息
    public void sendMessageToUnity(String action, String data) {
        // Every message is logged through the wrapper first, so mSDKInstance must exist before
        // anything is sent.
        mSDKInstance.Log("sendMessageToUnity data:" + data);
        UnityPlayer.UnitySendMessage(UnityObjectName, action, data);
    }

    public void ShowToast(final String content) {
        // The toast is shown on the UI thread, so ShowToast can be called from SDK callbacks on
        // any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), content, Toast.LENGTH_LONG).show();
            }
        });
    }
}
