package com.jaldalin.other;

/**
 * Install and download states of an offered app, and the names the download parts share.
 */
public class DownloadStates {
	/**
	 * Broadcast action that tells an OfferBanner about a download ("download" extra: the AppInfo).
	 */
	public static final String ACTION_DOWNLOAD = "com.jaldalin.action.DOWNLOAD";

	/**
	 * ObjectStore key of the saved download list.
	 */
	public static final String DOWNLOAD_LIST_KEY = "download_list";

	/**
	 * The host app's package name.
	 */
	public static String packageName;

	/**
	 * States an offered app can be in, from not installed through downloading and paused to
	 * downloaded but not yet installed.
	 */
	public enum AppInstallState {
		APP_NOT_INSTALLED, APP_INSTALLED, APP_CAN_UPDATE, APP_DOWNLOADING, APP_DOWNLOAD_WAITING,
		APP_DOWNLOAD_PAUSE, APP_DOWNLOADED_NOT_INSTALL
	}
}
