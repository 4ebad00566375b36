package com.jaldalin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.jaldalin.activity.jaldalinOfferAppActivity;
import com.jaldalin.other.PlatformDataHub;
import com.jaldalin.other.SdkLifecycleHelper;

/**
 * The SDK's start: the host app initializes it once and then opens the offer wall.
 */
public class DianJinPlatform {
	/**
	 * The host's application context, kept for the parts that have no context of their own.
	 */
	public static Context sContext;

	/**
	 * Offer wall colours, in the order of DownloadBar.ProgressColor, which is indexed by this ordinal.
	 */
	public enum OfferWallStyle {
		BLUE, BROWN, PINK, ORANGE
	}

	/**
	 * 初始化SDK
	 */
	public static void initialize(Context context, int appId, String appKey) {
		// The application context is kept, so a passed Activity is not held by the static field.
		sContext = context.getApplicationContext();
		PlatformDataHub.setAppId(appId);
		SdkLifecycleHelper.init(sContext, appKey, "dianjin_sdk");
	}

	/**
	 * 打开推广墙; orientation 0 is landscape, 1 portrait, any other value follows the sensor.
	 */
	public static void showOfferWall(Context context, OfferWallStyle style, int orientation) {
		Intent intent = new Intent(context, jaldalinOfferAppActivity.class);
		// Only the ordinal travels, so the order of OfferWallStyle is part of what
		// jaldalinOfferAppActivity receives.
		intent.putExtra("style", style.ordinal());
		// The keys "style" and "oriention" must match what jaldalinOfferAppActivity reads.
		intent.putExtra("oriention", orientation);
		if (!(context instanceof Activity)) {
			// Android requires a new task when starting an activity from a context that is not an
			// Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
