package com.jaldalin.other;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import com.jaldalin.appdownload.DownloadReceiver;

/**
 * Initialises the SDK's shared state, also when a restored activity comes up before the host did,
 * and follows the SDK's screens as they resume and pause.
 */
public class SdkLifecycleHelper {
	/**
	 * The application context DownloadReceiver is registered on, so it is registered once.
	 */
	private static Context receiverContext;

	/**
	 * @param name
	 *            name of the preferences that keep the SDK's saved objects
	 */
	public static synchronized void init(Context context, String appKey, String name) {
		Context appContext = context.getApplicationContext();
		PlatformDataHub.setAppKey(appKey);
		PlatformDataHub.load(appContext);
		DownloadStates.packageName = appContext.getPackageName();
		PreferenceHelper.getInstance(appContext, name);
		// Compared by identity, so a repeat init on the same application context doesn't register
		// the receiver twice.
		if (receiverContext != appContext) {
			IntentFilter filter = new IntentFilter(DownloadReceiver.ACTION_DOWNLOAD_HANDLE);
			// Android 13 takes an export flag. NOT_EXPORTED accepts only this app's broadcasts,
			// which is all send() makes.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				appContext.registerReceiver(DownloadReceiver.getInstance(), filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				appContext.registerReceiver(DownloadReceiver.getInstance(), filter);
			}
			receiverContext = appContext;
		}
	}

	public static void onResume(Activity activity) {
		Logger.debug("SdkLifecycleHelper", "resume " + activity.getClass().getSimpleName());
	}

	/**
	 * A paused screen lets the memory cache of images go after a while.
	 */
	public static void onPause(Activity activity) {
		BitmapCache.getInstance().scheduleClear();
	}
}
