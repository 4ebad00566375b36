package com.jaldalin.other;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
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
        // A square display counts as not portrait. Both orderings then give the same values.
        boolean isPortrait = display.getWidth() < display.getHeight();
        int width = isPortrait ? display.getHeight() : display.getWidth();
        int height = isPortrait ? display.getWidth() : display.getHeight();
        // Returns {short side, long side}. For example, a 1080x1920 display gives {1080, 1920} in
        // either orientation.
        return new Integer[] { height, width };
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
            // Returns "" instead of null when the id is empty or cannot be read, so callers never
            // get null. A non-empty id is lowercased.
            String imeiValue = tm.getDeviceId();
            if (TextUtils.isEmpty(imeiValue)) {
                return "";
            }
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
        String subscribeId = null;
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        try {
            subscribeId = tm.getSubscriberId();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Falls back to the MAC address when the subscriber id is null, empty or throws while
        // being read.
        if (subscribeId == null || subscribeId.equals("")) {
            subscribeId = getMacAddress(context);
        }
        return subscribeId;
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
        // Colons are removed. For example, "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff".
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

        if (!wifi.isWifiEnabled()) {
            wifi.setWifiEnabled(true);
            int times = 5;
            for (int i = 0; i < times; i++) {
                try {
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

}
