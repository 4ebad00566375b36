package com.jaldalin.other;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The app's credentials, the session and the offer server's address, shared by every request.
 */
public class PlatformDataHub {
	/**
	 * Manifest meta-data of the host naming the offer server's address.
	 */
	public static final String SERVER_URL_META = "com.jaldalin.SERVER_URL";

	public static int sAppId;
	public static String sAppKey;
	/**
	 * The server's RSA public key (Base64 X.509), saved by RequestHelper under "publickey"/"key".
	 */
	public static String sPublicKey;
	/**
	 * The session key of the current session, made by Encryptor.generateKey before each init.
	 */
	public static String sEncryptKey;
	/**
	 * Set from an init reply with code 0.
	 */
	public static String sSessionId;
	public static String channel;
	/**
	 * Null until load finds the meta-data.
	 */
	public static String sServerUrl;

	public static void setAppId(int appId) {
		sAppId = appId;
	}

	public static void setAppKey(String appKey) {
		sAppKey = appKey;
	}

	/**
	 * Reads the server address from the host's manifest and the public key saved by an earlier run.
	 */
	static void load(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle meta = info.metaData;
			// A missing entry keeps any address already set.
			if (meta != null && meta.getString(SERVER_URL_META) != null) {
				sServerUrl = meta.getString(SERVER_URL_META);
			}
		} catch (PackageManager.NameNotFoundException e) {
			Logger.error("PlatformDataHub", "no meta-data: " + e);
		}
		// A key already in memory wins over the saved one.
		if (sPublicKey == null) {
			sPublicKey = context.getSharedPreferences("publickey", Context.MODE_PRIVATE).getString("key", null);
		}
	}
}
