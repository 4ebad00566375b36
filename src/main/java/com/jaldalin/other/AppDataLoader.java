package com.jaldalin.other;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.jaldalin.DianJinPlatform;

import java.io.File;

/**
 * The installed apps as the offers see them, and the install of a downloaded file.
 */
public class AppDataLoader {
	public static boolean isAppInstalled(Context context, String packageName) {
		return getPackageInfo(context, packageName) != null;
	}

	/**
	 * True when the installed version is not the offered one.
	 */
	public static boolean isUpdateAvailable(Context context, AppInfo appInfo) {
		PackageInfo info = getPackageInfo(context, appInfo.getPackageName());
		// Any difference in version name counts, a newer installed version included. An app that
		// is not installed has no update.
		return info != null && !TextUtils.equals(info.versionName, appInfo.getVersion());
	}

	/**
	 * The time the package was installed, 0 when it is not.
	 */
	public static long getActivationTime(Context context, String packageName) {
		PackageInfo info = getPackageInfo(context, packageName);
		// firstInstallTime is in milliseconds since 1970.
		return info == null ? 0 : info.firstInstallTime;
	}

	/**
	 * Starts the system installer for the downloaded file of the url.
	 * 
	 * @return true when it could not, as there is no such file
	 */
	public static boolean isInstallBlocked(Context context, String url) {
		File file = FileCleaner.getDownloadFile(context, url);
		if (!file.exists()) {
			return true;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// A new task is needed because the context may be the application context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return false;
	}

	/**
	 * A finished download goes straight to the installer; its id is already marked installable.
	 */
	public static void onDownloadFinished(Context context, String url) {
		// The result is dropped, so a missing file starts nothing.
		isInstallBlocked(context, url);
	}

	/**
	 * Brings the install states of the queued offers up to date with the installed apps.
	 */
	public static void refresh() {
		DownloadQueueManager.refreshAllInstallStates(DianJinPlatform.sContext);
	}

	private static PackageInfo getPackageInfo(Context context, String packageName) {
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			// A package that is not installed gives null, which the callers above read as not
			// installed.
			return null;
		}
	}
}
