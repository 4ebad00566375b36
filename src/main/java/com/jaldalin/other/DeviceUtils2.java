package com.jaldalin.other;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

public final class DeviceUtils2
{
    @SuppressWarnings("deprecation")
    public static final Display getDefaultDisplay2(Context context)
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
        // These Proxy getters are deprecated global defaults; they return null and -1 when no
        // proxy is set.
        String proxyHost = Proxy.getDefaultHost();
        int proxyPort = Proxy.getDefaultPort();

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        // A null active network maps to type 0, which equals TYPE_MOBILE, so with no network but a
        // default proxy set this still reports true.
        int networkType = null == networkInfo ? 0 : networkInfo.getType();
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
        // Display.getOrientation is deprecated and returns the rotation, so 0 and 180 are reported
        // as portrait whatever the device's natural orientation is.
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
