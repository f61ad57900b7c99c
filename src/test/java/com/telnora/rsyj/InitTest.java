package com.telnora.rsyj;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Looper;

import com.melberel.api.ErrorMessages;
import com.melberel.stub.SdkServerStandIn;
import com.melberel.util.DeviceUtils;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class InitTest {

    private SdkServerStandIn server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // The server starts before the activity is built, so the proxy properties it sets are in
        // place before the app makes any request.
        server = SdkServerStandIn.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void initSendsDeviceAndAppFields() throws Exception {
        // The OnSDKInit text is JSON. Each field below is compared with a fixed value or with what
        // the device and package report under Robolectric.
        JSONObject init = new JSONObject(initAnswer("OnSDKInit"));
        assertEquals("1001", init.getString("appId"));
        assertEquals(2, init.getInt("platform"));
        assertEquals("gp", init.getString("spid"));
        assertEquals(DeviceUtils.getImei(activity), init.getString("deviceID"));
        assertEquals(Build.MODEL, init.getString("deviceName"));
        assertEquals(Build.VERSION.RELEASE, init.getString("deviceSysVer"));
        assertEquals("Android", init.getString("deviceSysName"));
        assertEquals(1, init.getInt("isHasSwitchAccount"));
        assertEquals(0, init.getInt("isHasExitAccount"));
        assertEquals("https://sdkinit.studio.example/version", init.getString("versionUrl"));
        assertEquals("com.telnora.rsyj", init.getString("packageName"));
        assertEquals("1.0", init.getString("packageBuildVersion"));
        assertEquals(activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString(), init.getString("appName"));
    }

    @Test
    public void initRefusedByServerSendsItsMessage() throws Exception {
        // The server checks the sign as md5 of appid, a bar and its key for that appid. Once its
        // key differs from the app's, the sign no longer matches and protocol 100001/100002
        // answers error 1002 with this message.
        server.setAppKey("1001", "anotherKey");
        assertEquals("Sign check failed for appid 1001", initAnswer("OnSDKError"));
    }

    @Test
    public void initWithoutTheServerSendsTheNetworkError() throws Exception {
        // The proxy properties still name the closed port, so every request fails to connect.
        server.stop();
        assertEquals(ErrorMessages.getMessage(activity, ErrorMessages.ERROR_NETWORK_DISCONNECTED), initAnswer("OnSDKError"));
    }

    private String initAnswer(String method) throws Exception {
        activity.SDKInit();
        String prefix = "Main Camera." + method + " ";
        // There are up to 500 rounds, each idling the main looper and then sleeping 20 ms so
        // background requests can finish, which is about 10 s of sleep before giving up.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The whole tag log is scanned each round, so the first matching line found is the one
            // returned. For example, "Main Camera.OnSDKError Sign check failed for appid 1001"
            // gives the text after the prefix.
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
                if (item.msg.startsWith(prefix)) {
                    return item.msg.substring(prefix.length());
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("Unity got no " + method);
    }
}
