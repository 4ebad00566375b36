/*
 * A screen that starts the platform with a fixed app id and key, then stacks an offer-wall button,
 * an OfferBanner and an AdWebView in a vertical layout. DianJinPlatform.initialize runs first in
 * onCreate, so the platform's context and app id are set before the banner and ad view are built.
 * The three views are kept in package-private fields so RunExample can click the button and read
 * the banner's text. The ad view loads a page from the platform's server URL and only logs the
 * result.
 */
package com.jaldalin.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;

import com.jaldalin.DianJinPlatform;
import com.jaldalin.OfferBanner;
import com.jaldalin.a.ad.AdWebView;
import com.jaldalin.other.AdConfig;
import com.jaldalin.other.PlatformDataHub;
import com.jaldalin.other.ResultCallback;

/**
 * The host app's part: a screen that initializes the SDK, shows an OfferBanner and an AdWebView, and
 * opens the offer wall from a button.
 */
public class HostActivity extends Activity {
	/** The app id and key the offer server (here its stand-in, stubs/data/offers.json) accepts. */
	static final int APP_ID = 10001;
	static final String APP_KEY = "9f3a81f1e08d8e4c";

	Button wallButton;
	OfferBanner banner;
	AdWebView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DianJinPlatform.initialize(this, APP_ID, APP_KEY);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		wallButton = new Button(this);
		wallButton.setText("打开推广墙");
		wallButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Orientation 1 is portrait; BLUE goes into the intent as its ordinal, 0.
				DianJinPlatform.showOfferWall(HostActivity.this, DianJinPlatform.OfferWallStyle.BLUE, 1);
			}
		});
		banner = new OfferBanner(this, 5000, OfferBanner.AnimationType.ANIMATION_PUSHLEFT, null);
		// The callback only logs, so an ad that fails to load leaves an empty area and does not
		// stop the screen.
		adView = new AdWebView(this, new ResultCallback() {
			@Override
			public void onComplete() {
				Log.i("HostActivity", "ad shown");
			}

			@Override
			public void onError(String msg) {
				Log.i("HostActivity", "ad failed: " + msg);
			}
		}, new AdConfig());
		// Plain concatenation, so sServerUrl must end with a slash for the page path to come out
		// right.
		adView.loadUrl(PlatformDataHub.sServerUrl + "ad.html");

		root.addView(wallButton, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		root.addView(banner, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Height 0 with weight 1 gives the ad view all the height left under the button and the
		// banner.
		root.addView(adView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
	}
}
