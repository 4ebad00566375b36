/*
 * Turns each download action into one Intent for jaldalinDownloadService, carrying the service
 * action, an integer type and the url. The type is 6 to start, 3 to pause, 5 to resume and 4 to
 * cancel. Only startDownload supplies a file name; the others send null.
 */
package com.jaldalin.other;

import android.content.Context;
import android.content.Intent;

import com.jaldalin.appdownload.jaldalinDownloadService;

/**
 * Asks jaldalinDownloadService to add, pause, resume or delete the download of a url.
 */
public class AppDownloadActions {
	public static void startDownload(Context context, String url, String name) {
		send(context, 6, url, name);
	}

	public static void pauseDownload(Context context, String url) {
		send(context, 3, url, null);
	}

	public static void resumeDownload(Context context, String url) {
		send(context, 5, url, null);
	}

	public static void cancelDownload(Context context, String url) {
		send(context, 4, url, null);
	}

	private static void send(Context context, int type, String url, String name) {
		Intent intent = new Intent(context, jaldalinDownloadService.class);
		intent.setAction(jaldalinDownloadService.ACTION_SERVICE);
		intent.putExtra("type", type);
		intent.putExtra("file_url", url);
		intent.putExtra("file_name", name);
		// The service gets the request through onStartCommand, so each call is a separate message
		// and the caller gets no result.
		context.startService(intent);
	}
}
