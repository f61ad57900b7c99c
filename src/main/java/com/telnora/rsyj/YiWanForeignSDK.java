/*
 * Implements the IBaseSDK hooks on top of IGSDK for MainActivity. Init builds an IGConfig from
 * manifest meta-data. On success it sends Unity an OnSDKInit JSON object with device, network and
 * app details. Login, pay and share results are turned into JSON and sent through
 * MainActivity.sendMessageToUnity to the OnSDKCallBack method. mSPID is set in the init success
 * callback and later used to build the login account, so login results depend on init having
 * succeeded first. The Log override writes to Android's log only when logging is on and a level is
 * set.
 */
package com.telnora.rsyj;

import android.util.Log;

import com.melberel.open.IGCollectInfo;
import com.melberel.open.IGConfig;
import com.melberel.open.IGExitListener;
import com.melberel.open.IGInitData;
import com.melberel.open.IGInitListener;
import com.melberel.open.IGLoginListener;
import com.melberel.open.IGPayInfo;
import com.melberel.open.IGPayListener;
import com.melberel.open.IGSDK;
import com.melberel.open.IGShareListener;
import com.melberel.open.IGUser;
import com.zenbevio.IBaseSDK;

import org.json.JSONException;

public class YiWanForeignSDK extends IBaseSDK {

    /**
     * The wrapper uses this for meta-data lookups, as the IGSDK context, and as the route back to
     * Unity.
     */
    public MainActivity mActivity;
    private String mAPPID;
    /**
     * Filled only in the init success callback; the login account string reads it.
     */
    private String mSPID;

    YiWanForeignSDK(MainActivity activity) {
        mActivity = activity;
    }

    @Override
    protected void Init() {
        // A missing badao_appid reads as -1 and becomes the string "-1". The same holds for
        // packageId below.
        mAPPID = String.valueOf(mActivity.getMetaDataInt("badao_appid"));
        if (null == mAPPID) mAPPID = "";
        String signKey = mActivity.getMetaDataString("badao_singkey");
        String packageId = String.valueOf(mActivity.getMetaDataInt("packageId"));
        IGConfig config = new IGConfig(mAPPID, signKey, packageId);
        // The listener reports both outcomes to Unity: success as an OnSDKInit JSON object, and
        // failure as an OnSDKError message.
        IGSDK.init(mActivity, config, new IGInitListener() {
            @Override
            public void onSuccess(IGInitData igInitData) {
                Log("onSuccess Init 初始化成功！");
                // DeviceInfoManager gets the activity here, before any of its getters below are
                // called.
                DeviceInfoManager.mainActivity = mActivity;
                JsonData jsonData = new JsonData();
                jsonData.setData("platform", mActivity.getMetaDataInt("platform"));
                mSPID = mActivity.getMetaDataString("spid");
                jsonData.setData("spid", mSPID);
                jsonData.setData("appId", mAPPID);
                jsonData.setData("deviceID", DeviceInfoManager.getIMEI());
                jsonData.setData("deviceMac", DeviceInfoManager.getMacAddress());
                jsonData.setData("deviceName", DeviceInfoManager.getDeviceName());
                jsonData.setData("deviceSysVer", DeviceInfoManager.getDeviceSystemVersion());
                jsonData.setData("deviceSysName", mActivity.getMetaDataString("deviceSystemName"));
                jsonData.setData("netMode", DeviceInfoManager.getNetworkType());
                // Booleans are sent as 1 or 0, and a missing key counts as 0.
                jsonData.setData("isHasSwitchAccount", mActivity.getMetaDataBoolean("isHasSwitchAccount") ? 1 : 0);
                jsonData.setData("isHasExitAccount", mActivity.getMetaDataBoolean("isHasExitAccount") ? 1 : 0);
                jsonData.setData("versionUrl", mActivity.getMetaDataString("versionUrl"));
                jsonData.setData("logUrl", mActivity.getMetaDataString("logUrl"));
                // The Wi-Fi address is tried first, and the local interface address is used only
                // when it is null.
                String ip = DeviceInfoManager.getWifiIP();
                if (null == ip)
                    ip = DeviceInfoManager.getLocalIpAddress();
                jsonData.setData("ip", ip);
                jsonData.setData("packageName", mActivity.getPackageName());
                jsonData.setData("packageBuildVersion", mActivity.getAppVersion());
                jsonData.setData("appName", mActivity.getAppName());
                // This goes to the OnSDKInit method directly, not to the OnSDKCallBack dispatcher
                // used by the other results.
                mActivity.sendMessageToUnity("OnSDKInit", jsonData.toString());
            }

            @Override
            public void onFailed(String errMsg) {
                // The raw error text is forwarded to Unity as the whole message, not wrapped in
                // JSON.
                Log("onFail Init 初始化失败！" + "\n" + "错误信息\t" + errMsg);
                mActivity.sendMessageToUnity("OnSDKError", errMsg);
            }
        });
    }

    @Override
    protected void Login(String login) {
        IGSDK.login(mActivity, new IGLoginListener() {
            @Override
            public void onSuccess(IGUser igUser) {
                String openid = igUser.getOpenId();
                String token = igUser.getToken();
                String signature = igUser.getSign();
                Log("登入成功,openid = " + openid);
                Log("登入成功,token received");
                Log("登入成功,sign received");
                JsonData data = new JsonData();
                data.setData("func", "OnSDKLoginHttpRequest");
                // The account joins the openid and the spid with "&", so openid "u1" and spid "s2"
                // give "u1&s2".
                data.setData("account", openid + "&" + mSPID);
                data.setData("openid", openid);
                // areaid may be stored as a string or an int in the meta-data, and either is sent
                // as a string.
                data.setData("areaid", mActivity.getMetaDataIntOrString("areaid"));
                data.setData("token", token);
                data.setData("sign", signature);
                mActivity.sendMessageToUnity("OnSDKCallBack", data.toString());
            }

            @Override
            public void onCancel() {
                Log("取消登录");
            }

            @Override
            public void onFailed(String errMsg) {
                Log("登录失败");
            }

            @Override
            public void onSwitchAccount() {
                // A switch request from IGSDK starts a fresh login through the base class on the
                // UI thread.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SDKLogin();
                    }
                });
            }
        });
    }

    @Override
    protected void Logout() {
        // Only tells Unity with {"func":"OnSDKExit"}; IGSDK is not called here.
        JsonData data = new JsonData();
        data.setData("func", "OnSDKExit");
        mActivity.sendMessageToUnity("OnSDKCallBack", data.toString());
    }

    @Override
    protected void SwithAccount() {
        IGSDK.switchAccount(mActivity);
    }

    @Override
    protected void Center(String center) {
        IGSDK.go2UserCenter(mActivity);
    }

    @Override
    protected void Pay(final double price, final String productId, final String productName, final int amount, final int roleId, final int serverId, final String callbackInfo) {
        IGPayInfo payinfo = new IGPayInfo();
        // IGPayInfo takes a float, so the double price is narrowed.
        payinfo.setPrice((float) price);
        payinfo.setProductId(productId); // 角色购买的商品Id
        payinfo.setProductName(productName); // 角色购买的商品名字
        payinfo.setServerId(String.valueOf(serverId)); // 角色所在的区服Id
        payinfo.setExtra(callbackInfo); // 透传参数
        // The order id is the pass-through string plus the current Unix time in seconds. For
        // example, "r7" at 5,000,999 ms gives "r7|5000".
        payinfo.setOrder(callbackInfo + "|" + System.currentTimeMillis() / 1000L); //游戏订单号
        Log("支付接口数据 data = " + payinfo.toString());
        IGSDK.pay(mActivity, payinfo, new IGPayListener() {
            @Override
            public void onSuccess() {
                // Each IGSDK outcome is mapped to a PayCallbackStateCode and sent to Unity through
                // OnSDKPay.
                mActivity.OnSDKPay(PayCallbackStateCode.Success);
                Log("支付成功！");
            }

            @Override
            public void onCancel() {
                mActivity.OnSDKPay(PayCallbackStateCode.Cancel);
                Log("支付取消！");
            }

            @Override
            public void onFail(String errMsg) {
                mActivity.OnSDKPay(PayCallbackStateCode.Fail);
                Log("支付失败！msg " + errMsg);
                // Only a failure also shows the SDK's message to the user as a toast.
                mActivity.ShowToast(errMsg);
            }
        });
    }

    @Override
    protected void CollectData(Object jdata) {
        // Only string payloads are handled; any other type is silently ignored, and bad JSON is
        // only printed.
        if (jdata instanceof String) {
            String s = (String) jdata;
            try {
                JsonData data = new JsonData(s);
                int collectType = data.getDataInt("type");
                int serverId = data.getDataInt("serverID");
                String roleName = data.getDataString("roleName");
                int level = data.getDataInt("roleLevel");
                IGCollectInfo collectInfo = new IGCollectInfo();
                collectInfo.setType(collectType);
                collectInfo.setRoleName(roleName);
                //注意：setRoleLevel的参数类型是String
                collectInfo.setRoleLevel(String.valueOf(level));
                //注意：setServerId的参数类型是String
                collectInfo.setServerId(String.valueOf(serverId));
                // An empty extra is always sent, whatever the JSON holds.
                collectInfo.setExtra("");
                Log("数据收集接口数据 data = " + collectInfo.toString());
                IGSDK.collectData(mActivity, collectInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void Share(Object jdata) {
        if (jdata instanceof String) {
            String s = (String) jdata;
            try {
                JsonData data = new JsonData(s);
                int type = data.getDataInt("type");
                Log("分享数据接口 type = " + type);
                // The type from the JSON is passed straight to the Facebook share call.
                IGSDK.shareByFacebook(mActivity, type, new IGShareListener() {
                    @Override
                    public void onSuccess() {
                        Log("分享成功");
                        JsonData data = new JsonData();
                        // Only a successful share reaches Unity, as {"func":"OnSDKShareSuccess"}.
                        data.setData("func", "OnSDKShareSuccess");
                        mActivity.sendMessageToUnity("OnSDKCallBack", data.toString());
                    }

                    @Override
                    public void onCancel() {
                        // Cancel and failure are only logged, so Unity gets no reply in those
                        // cases.
                        Log("取消分享");
                    }

                    @Override
                    public void onFail(String errmsg) {
                        Log("分享失败:" + errmsg);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Function, AppUpdate and Tracking do nothing in this wrapper.
     */
    @Override
    protected void Function(String functionData) {
    }

    @Override
    protected void AppUpdate() {
    }

    @Override
    protected void Tracking() {
    }

    @Override
    protected void Exit() {
        // The exit callback only logs, and Unity is not told.
        IGSDK.exit(mActivity, new IGExitListener() {
            @Override
            public void onExit() {
                Log("退出游戏接口成功回调");
            }
        });
    }

    @Override
    public void Log(final String tag, final String msg) {
        // Nothing is written when logging is off.
        if (mIsLog) {
            // Each level maps to the matching android.util.Log call, and any other value of
            // mLogLevel writes nothing.
            switch (mLogLevel) {
                case ERROR:
                    Log.e(tag, msg);
                    break;
                case WARN:
                    Log.w(tag, msg);
                    break;
                case INFO:
                    Log.i(tag, msg);
                    break;
                case DEBUG:
                    Log.d(tag, msg);
                    break;
                case VERBOSE:
                    Log.v(tag, msg);
                    break;
                default:
                    break;
            }
        }
    }
}
