/*
 * Static helpers that read device facts through Android system services: screen size and
 * orientation, device and subscriber identifiers, the Wi-Fi MAC address, and whether a mobile
 * proxy is set. The identifier methods return an empty string instead of throwing when the value
 * is missing or cannot be read. getSubscriberIdOrMac falls back to the MAC path when no subscriber
 * id is available.
 */
package com.jaldalin.other;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

/**
 * 设备工具
 */
@SuppressWarnings("deprecation")
public class DeviceUtils {
    /**
     * 获取屏幕尺寸，短边在前，长边在后
     * @param context
     * @return
     */
    public static Integer[] getScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // Orientation is judged by comparing width and height, so a 1920x1080 landscape display
        // and a 1080x1920 portrait one both give {1080, 1920}. A square display counts as
        // landscape, but both sides are equal either way.
        boolean isPortrait = display.getWidth() < display.getHeight();
        int longSide = isPortrait ? display.getHeight() : display.getWidth();
        int shortSide = isPortrait ? display.getWidth() : display.getHeight();
        return new Integer[] { shortSide, longSide };
    }

    /**
     * 获取设备编号
     * 
     * @param context
     * @return
     */
    public static String getDeviceId(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        try {
            String imeiValue = tm.getDeviceId();
            if (TextUtils.isEmpty(imeiValue)) {
                return "";
            }
            // Lower-cased so callers always receive the id in one consistent case.
            return imeiValue.toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /*
     * 优先取imsi，取不到时用去掉冒号的wifi mac地址代替
     */
    public static String getSubscriberIdOrMac(Context context) {
        String subscriberId = null;
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        try {
            subscriberId = tm.getSubscriberId();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An empty subscriber id is treated like a missing one. The MAC fallback can itself return
        // "", so callers must accept an empty result.
        if (subscriberId == null || subscriberId.equals("")) {
            subscriberId = getMacAddress(context);
        }
        return subscriberId;
    }

    /**
     * If the first read is empty, Wi-Fi is switched on for a while to read it again; "" when no
     * MAC can be read.
     */
    public static String getMacAddress(Context context) {
        String macAddress = readMacAddress(context);
        if (TextUtils.isEmpty(macAddress)) {
            macAddress = enableWifiAndReadMac(context);
        }
        return macAddress;
    }

    private static String readMacAddress(Context context) {
        String ether = "";
        WifiManager wifi = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        ether = info.getMacAddress();
        if (TextUtils.isEmpty(ether)) {
            return "";
        }
        // Colons are stripped, so aa:bb:cc:dd:ee:ff becomes aabbccddeeff.
        return ether.replaceAll(":", "");
    }

    /**
     * Blocks for up to 5 seconds (5 tries, 1 s apart), so it must not run on the UI thread. Wi-Fi
     * that it switched on is switched back off, whether a MAC is found or not.
     */
    private static String enableWifiAndReadMac(Context context) {
        String ether = "";
        WifiManager wifi = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);

        // When Wi-Fi is already on, the first read has already failed with the radio running, so
        // no retry is made and "" is returned.
        if (!wifi.isWifiEnabled()) {
            wifi.setWifiEnabled(true);
            int times = 5;
            for (int i = 0; i < times; i++) {
                try {
                    // An interrupt only cuts one wait short; the loop still makes all five reads.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                ether = readMacAddress(context);
                if (!TextUtils.isEmpty(ether)) {
                    wifi.setWifiEnabled(false);
                    return ether;
                }

            }
            wifi.setWifiEnabled(false);
        }
        return ether;
    }

    @SuppressWarnings("deprecation")
    public static final Display getDefaultDisplay(Context context)
    {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay();
    }

    /**
     * 探测系统移动代理的状态，通过检查是否为移动网络，以及相关参数判断是否使用了代理。
     * 
     * @param context 传入该方法的{@link Context}所引用的{@link Object}不能被销毁。
     * @return {@code true} 如果当前网络环境是移动网络并且使用了代理；否则，返回
     *         {@code false}
     */
    public static boolean isMobileProxyActive(Context context)
    {
        String proxyHost = Proxy.getDefaultHost();
        int proxyPort = Proxy.getDefaultPort();

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        int networkType = null == networkInfo ? 0 : networkInfo.getType();
        // A proxy counts as active only on a mobile network with a default host set and a port
        // other than -1.
        if (networkType == ConnectivityManager.TYPE_MOBILE && null != proxyHost && -1 != proxyPort)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * 探测移动设备的方向（横屏或者竖屏）。
     * 
     * @return 当前为竖屏，返回“1”；当前为横屏，返回“2”
     */
    public static String getOrientationType(Context context)
    {
        String orientationType = "1";
        // This uses the rotation from the display's natural orientation, not its width and height:
        // 0 or 180 degrees gives "1", and 90 or 270 degrees gives "2".
        int angle = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getOrientation();
        switch (angle)
        {
        case Surface.ROTATION_0:
        case Surface.ROTATION_180:
            orientationType = "1";
            break;
        default:
            orientationType = "2";
            break;
        }
        return orientationType;

    }

}
