package com.telnora.rsyj;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.melberel.util.DeviceUtils;
import com.melberel.util.NetworkUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;

/**
 * Device values reported to Unity on init. mainActivity must be set before any getter is called.
 */
public class DeviceInfoManager {

    public static MainActivity mainActivity;

    public static String getIMEI() {
        return DeviceUtils.getImei(mainActivity);
    }

    public static String getMacAddress() {
        return DeviceUtils.getMac(mainActivity);
    }

    public static String getDeviceName() {
        return DeviceUtils.getModel();
    }

    public static String getDeviceSystemVersion() {
        return DeviceUtils.getSysVersion();
    }

    /**
     * "wifi", "4g", "3g", "2g", "unknown" or "no".
     */
    public static String getNetworkType() {
        return NetworkUtils.getNetworkType(mainActivity).name().substring("NETWORK_".length()).toLowerCase(Locale.US);
    }

    /**
     * The Wi-Fi address as a dotted quad, or null when not on Wi-Fi.
     */
    @SuppressWarnings("deprecation")
    public static String getWifiIP() {
        if (NetworkUtils.getNetworkType(mainActivity) != NetworkUtils.NetworkType.NETWORK_WIFI) {
            return null;
        }
        WifiManager wm = (WifiManager) mainActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ip = wm.getConnectionInfo().getIpAddress();
        if (ip == 0) {
            return null;
        }
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
    }

    /**
     * The first IPv4 address that is not a loopback one, or "" when there is none.
     */
    public static String getLocalIpAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
