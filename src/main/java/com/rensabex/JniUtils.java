/*
 * Loads a native library when the class initialises, declares native methods, and offers two
 * helpers that turn the screen size and package name into byte arrays.
 */
package com.rensabex;

import android.content.Context;
import android.view.Display;

import com.jaldalin.other.DeviceUtils;

public class JniUtils {
	static {
		try {
			System.loadLibrary("DianJin-jni");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static native byte[] a(Context paramContext,
			byte[] paramArrayOfByte);

	public static native byte[] b(Context paramContext,
			byte[] paramArrayOfByte1, byte[] paramArrayOfByte2,
			byte[] paramArrayOfByte3);

	// Screen size as "shorter:longer" bytes
	public static byte[] getScreenResolution(Context context) {
		Display display = DeviceUtils.getDefaultDisplay(context);
		int i = display.getWidth();
		int j = display.getHeight();
		// Orders the sides so the shorter comes first: a 1920x1080 landscape display gives
		// "1080:1920", the same as portrait.
		if (i > j) {
			i = display.getHeight();
			j =display.getWidth();
		}
		 
		// Encodes with the platform default charset.
		return (i + ":" + j).getBytes();
	}

	public static byte[] getPackageNameBytes(Context context) {
		String packageName = context.getPackageName();
		if ((packageName == null) || (packageName.equals(""))) {
			packageName = context.getPackageName();
		}
		return packageName.getBytes();
	}

	public static native byte[] a();

	public static native int b();

	public static native byte[] c();

	public static native byte[] d();

	public static native byte[] e();

	public static native byte[] f();

	public static native byte[] g();

	public static native int h();

	public static native int i();
}
