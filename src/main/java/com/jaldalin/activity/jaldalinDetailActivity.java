/*
 * Shows the detail screen for one app, passed in the launch intent as a serialized AppInfo under
 * "detail". onCreate restores platform credentials if the activity is recreated and builds a
 * DetailView. It binds the fields already in the AppInfo, hooks the download bar into the shared
 * DownloadReceiver and asks the server for the full detail, which fills icon, update time,
 * screenshots and description when it arrives. onResume re-reads install state, and onDestroy
 * unregisters the bar by the same parent name used at registration. Taps on the description views
 * or the expand button toggle short and full text; back finishes with RESULT_OK.
 */
package com.jaldalin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.jaldalin.DianJinPlatform;
import com.jaldalin.appdownload.DownloadReceiver;
import com.jaldalin.other.AppDataLoader;
import com.jaldalin.other.AppInfo;
import com.jaldalin.other.DensityUtils;
import com.jaldalin.other.DetailRequest;
import com.jaldalin.other.DownloadQueueManager;
import com.jaldalin.other.ImageLoader;
import com.jaldalin.other.Logger;
import com.jaldalin.other.PlatformDataHub;
import com.jaldalin.other.RequestHelper;
import com.jaldalin.other.ScreenshotGalleryAdapter;
import com.jaldalin.other.SdkLifecycleHelper;
import com.jaldalin.webservice.WebServiceListener;

import java.util.List;

public class jaldalinDetailActivity extends Activity implements OnClickListener{
	private String tag = "jaldalinDetailActivity";
	
	private DetailView detailView;
	private AppInfo appInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the shared application context only if nothing has set it yet, so later code
		// reading DianJinPlatform.sContext has a value even when this screen is the first one
		// started.
		if(DianJinPlatform.sContext==null)
		    DianJinPlatform.sContext = this.getApplicationContext();
		// A non-null bundle means the activity is being recreated. The app id, app key and public
		// key written in onSaveInstanceState are put back into PlatformDataHub, and the lifecycle
		// helper is re-initialised before any view or request uses them.
		if(null!=savedInstanceState){
			Logger.debug(tag, "savedInstanceState != null");
		    PlatformDataHub.setAppId(savedInstanceState.getInt("appId", 0));
		    PlatformDataHub.setAppKey(savedInstanceState.getString("appKey"));
		    Logger.debug("getPublicKey", "onCreate---->PlatformDataHub.sPublicKey="+PlatformDataHub.sPublicKey);
		    PlatformDataHub.sPublicKey = savedInstanceState.getString("key");
		    SdkLifecycleHelper.init(DianJinPlatform.sContext,PlatformDataHub.sAppKey,"dianjin_sdk");
		}
		// Must come before setContentView, because window features cannot be requested once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		detailView = new DetailView(this,getIntent().getIntExtra("style", 0));
		detailView.introExpandedTextView.setOnClickListener(this);
		detailView.introTextView.setOnClickListener(this);
		setContentView(detailView);
		applyOrientation(getIntent().getIntExtra("oriention", 0));
		
		appInfo = (AppInfo)getIntent().getSerializableExtra("detail");
		bindDetail(appInfo);

		// Registers the bar under the download URL and this class's simple name; onDestroy removes
		// every view registered under that same name, so the two strings must stay in step.
		DownloadReceiver.getInstance().registerView(detailView.getDownloadBar(), appInfo.getDownloadUrl(), 
				jaldalinDetailActivity.class.getSimpleName());
		DownloadReceiver.getInstance().setEnabled(true);

		requestDetail(this, appInfo.getId());
	}

	@Override
	protected void onDestroy() {
		DownloadReceiver.getInstance().removeViewsByParent(jaldalinDetailActivity.class.getSimpleName());
		DownloadReceiver.getInstance().setEnabled(false);
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Logger.debug(tag, "onSaveInstanceState方法");
		outState.putInt("appId", PlatformDataHub.sAppId);
	    outState.putString("appKey", PlatformDataHub.sAppKey);
	    outState.putString("key", PlatformDataHub.sPublicKey);
		super.onSaveInstanceState(outState);
	}

	private void bindDetail(AppInfo app) {
	    detailView.titleView.setText(app.getName());
	    detailView.expandButton.setOnClickListener(this);

	    String fileSize = DensityUtils.formatFileSize(this,app.getSize());
	    // append adds to whatever text the view already holds, giving the version and formatted
	    // size joined as "version | size".
	    detailView.versionText.append(String.format("%s | %s", app.getVersion(),fileSize));

	    // Sized from the gallery's current count here; the response handler resets it to the real
	    // number of screenshots.
	    detailView.galleryIndicator.setCount(detailView.screenshotGallery.getCount());
	    detailView.bindAppInfo(app);
	    detailView.getActionBar().progressBar.setTotalFileSize(app.getSize());
	    detailView.backButton.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		// Refreshing on every resume lets the bar reflect installs or downloads that finished
		// while another screen was in front.
		AppDataLoader.refresh();
		DownloadQueueManager.refreshInstallState(this, appInfo);
		detailView.bindAppInfo(appInfo);
		SdkLifecycleHelper.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		SdkLifecycleHelper.onPause(this);
		super.onPause();
	}
	
	private void requestDetail(final Context context, int appId) {
		DetailRequest request = new DetailRequest (appId,new WebServiceListener<AppInfo>() {
			@Override
			public void onResponse(int responseCode, AppInfo detail) {
				Logger.debug(tag,
						"request方法取到返回值了++responsecode=" + responseCode);
				// Only a zero code with a non-null body updates the screen; any other response
				// leaves the fields bound from the intent as they were.
				if (responseCode == 0 && null != detail) {
					Logger.debug("imageurl","imageurl=" + detail.getIconUrl());
					ImageLoader.getInstance(jaldalinDetailActivity.this,"dianjin_default_img.png")
							.displayImage(detail.getIconUrl(),detailView.appIcon);
					detailView.updateDateText.append(detail.getUpdateTime());

					List<String> screenshotsUrlList = detail.getScreenshotsUrl();
		            ScreenshotGalleryAdapter adapter = new ScreenshotGalleryAdapter(jaldalinDetailActivity.this, screenshotsUrlList.toArray(new String[screenshotsUrlList.size()]));
					detailView.screenshotGallery
							.setAdapter(adapter);

					detailView.introTextView.setText(Html
							.fromHtml(detail.getDesc()));
					detailView.introExpandedTextView.setText(Html
							.fromHtml(detail.getDesc()));
					// A description under 80 characters is shown in full with no expand button,
					// while longer text starts collapsed with the button visible. Length is
					// measured on the raw string, markup included, not on the text Html.fromHtml
					// produces.
					if(detail.getDesc().length()<80){
						detailView.expandButton.setVisibility(View.GONE);
						detailView.introTextView.setVisibility(View.GONE);
						detailView.introExpandedTextView.setVisibility(View.VISIBLE);
					}else{
						detailView.expandButton.setVisibility(View.VISIBLE);
						detailView.introTextView.setVisibility(View.VISIBLE);
						detailView.introExpandedTextView.setVisibility(View.GONE);
					}
					detailView.galleryIndicator.setCount(detail.getScreenshotsUrl().size());
				}
			}
		});
		RequestHelper.execute(request);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// All three ids share one toggle, so tapping either description view flips it just as the
		// button does.
		case DetailView.INTRO_TEXTVIEW_ID:
		case DetailView.INTRO_EXPANDED_TEXTVIEW_ID:
		case DetailView.EXPAND_BUTTON_ID:
			if (detailView.introTextView.getVisibility() == View.VISIBLE) {
				detailView.introTextView.setVisibility(View.GONE);
				detailView.introExpandedTextView.setVisibility(View.VISIBLE);
				detailView.expandButton.setText("-收缩");
			} else {
				detailView.introTextView.setVisibility(View.VISIBLE);
				detailView.introExpandedTextView.setVisibility(View.GONE);
				detailView.expandButton.setText("+展开");
			}
			break;
		case DetailView.BACK_BUTTON_ID:
			// The result intent is empty; the caller only learns that the screen closed normally.
			setResult(Activity.RESULT_OK, new Intent());
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Intent value 0 locks landscape, 1 locks portrait and anything else follows the sensor; with
	 * no extra the default 0 gives landscape.
	 */
	private void applyOrientation(int orientation) {
		if (orientation == 0) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (orientation == 1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
	}

	public static DetailView getDetailView(jaldalinDetailActivity activity) {
		return activity.detailView;
	}
}
