package com.jaldalin.other;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * Files on disk: the one download folder, where a url's file is named from the url's last path
 * segment.
 */
public class FileCleaner {
	public static File getDownloadFile(Context context, String url) {
		File dir = context.getExternalFilesDir(null);
		// getExternalFilesDir returns null without shared storage; the app's own files folder is
		// used instead.
		if (dir == null) {
			dir = context.getFilesDir();
		}
		// Urls with the same last segment share one file.
		return new File(dir, "dianjin/download/" + Uri.parse(url).getLastPathSegment());
	}

	public static boolean hasDownloadFile(Context context, String url) {
		return getDownloadFile(context, url).exists();
	}

	public static void deleteDownloadFile(Context context, String url) {
		getDownloadFile(context, url).delete();
	}

	/**
	 * Marks the file as just used, for trimming by age.
	 */
	public static void touch(String path) {
		new File(path).setLastModified(System.currentTimeMillis());
	}
}
