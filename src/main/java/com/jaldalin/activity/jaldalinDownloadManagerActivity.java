/*
 * Shows the download manager screen: a styled title bar with back button, edit button and title,
 * above an expandable list of application and game downloads drawn from DownloadListDataManager.
 * Style and orientation come from intent extras and are applied before initContent, because the
 * title bar and the adapter both read offerWallStyle. The list view is registered with
 * DownloadReceiver under this class's simple name and removed under the same name in onDestroy.
 * Each resume after the first rebuilds the adapter, and the edit button flips the adapter's edit
 * mode and swaps its own images to match.
 */
package com.jaldalin.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldalin.DianJinPlatform;
import com.jaldalin.DianJinPlatform.OfferWallStyle;
import com.jaldalin.appdownload.DownloadReceiver;
import com.jaldalin.other.ButtonFactory;
import com.jaldalin.other.DensityUtils;
import com.jaldalin.other.DownloadListAdapter;
import com.jaldalin.other.DownloadListDataManager;
import com.jaldalin.other.OfferWallStyleConfig;
import com.jaldalin.other.ResourceHelper;
import com.jaldalin.other.SdkLifecycleHelper;
import com.jaldalin.other.TextViewFactory;

public  class jaldalinDownloadManagerActivity extends Activity {

	private ExpandableListView listView;
	private DownloadListAdapter adapter;
	private OfferWallStyle offerWallStyle;
	/**
	 * True from onCreate until the first onResume, so the adapter just built in initListView is
	 * not replaced straight away.
	 */
	private boolean firstResume;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(DianJinPlatform.sContext==null)
		    DianJinPlatform.sContext = this.getApplicationContext();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		applyStyle(getIntent().getIntExtra("style", 0));
		applyOrientation(getIntent().getIntExtra("oriention", 0));
		initContent();
		firstResume = true;
		// Registered with a null URL, unlike the detail screen, which passes the URL of its one
		// download.
		DownloadReceiver.getInstance().registerView(listView, null, 
				jaldalinDownloadManagerActivity.class.getSimpleName());
		// Returning true consumes every group click, so the groups expanded in initListView cannot
		// be collapsed by tapping their headers.
		listView.setOnGroupClickListener(new OnGroupClickListener(){
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!firstResume) {
			// A new adapter picks up list changes made while the screen was away, in the edit mode
			// that the button shows. Groups must be expanded again after setAdapter.
			boolean editMode = adapter.isEditMode();
			adapter = new DownloadListAdapter(this, 
					DownloadListDataManager.getInstance().getApplicationList(),
					DownloadListDataManager.getInstance().getGameList(), 
					offerWallStyle);
			adapter.setEditMode(editMode);
			listView.setAdapter(adapter);
			for (int i = 0; i < adapter.getGroupCount(); ++i) {
				listView.expandGroup(i);
			}
		}
		firstResume = false;
		
		SdkLifecycleHelper.onResume(this);
	}
	
	@Override
	protected void onPause() {
		SdkLifecycleHelper.onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		DownloadReceiver.getInstance().removeViewsByParent(jaldalinDownloadManagerActivity.class.getSimpleName());
		super.onDestroy();
	}

	private void initContent() {
		LinearLayout ll = new LinearLayout(this);
		ll.setLayoutParams(new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.FILL_PARENT));
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.addView(createTitleBar());
		ll.setBackgroundDrawable(ResourceHelper.loadDrawable(this,"dianjin_listviewbackground.png"));
		// Must run before the list is added, since it is what creates listView.
		initListView();
		ll.addView(listView);
		setContentView(ll);
	}

	private void applyStyle(int style) {
		// The intent value is an index into OfferWallStyle.values(). A value outside that range
		// throws ArrayIndexOutOfBoundsException, and with no extra the first style is used.
		offerWallStyle = OfferWallStyle.values()[style];
	}

	private RelativeLayout createTitleBar() {
		RelativeLayout rl = new RelativeLayout(this);
		int h = DensityUtils.dip2px(this, 50.0F);
		rl.setLayoutParams(new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT, h));
		rl.setBackgroundDrawable(loadBackground(offerWallStyle));
		addBackButton(rl);
		addEditButton(rl);
		addTitle(rl);

		return rl;
	}

	private Drawable loadBackground(OfferWallStyle offerWallStyle) {
		return ResourceHelper.loadDrawable(this,ResourceHelper.getOfferWallStyleInfo(offerWallStyle).getNavbarImage());
	}

	private void addBackButton(RelativeLayout rl) {
		Button backButton = ButtonFactory.createButton(ButtonFactory.ButtonType.BACK,offerWallStyle);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				jaldalinDownloadManagerActivity.this.finish();
			}
		});
		rl.addView(backButton);
	}

	private void addTitle(RelativeLayout rl) {
		TextView tv = TextViewFactory.createView(TextViewFactory.ViewType.TITLE);
		tv.setText("下载管理");
		rl.addView(tv);
	}
	
	private void addEditButton(RelativeLayout rl) {
		// Final so the click listener can read the style's edit and finish images.
		final OfferWallStyleConfig config = ResourceHelper.getOfferWallStyleInfo(offerWallStyle);
		final Button editButton = ButtonFactory.createButton(ButtonFactory.ButtonType.DOWNLOAD_EDIT,offerWallStyle);
		Drawable sld = ResourceHelper.createTwoStateDrawable(this,config.getEditClickImage(), config.getEditImage());
		editButton.setBackgroundDrawable(sld);
		editButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the mode first, then picks the image pair from the new mode: edit mode
				// shows the finish images, normal mode the edit images. notifyDataSetChanged then
				// redraws the rows for the new mode.
				adapter.setEditMode(!adapter.isEditMode());
				if (adapter.isEditMode()) {
					ResourceHelper.setButtonBackground(jaldalinDownloadManagerActivity.this,editButton,
							config.getFinishClickImage(),config.getFinishImage());
				} else {
					ResourceHelper.setButtonBackground(jaldalinDownloadManagerActivity.this,editButton,
							config.getEditClickImage(),config.getEditImage());
				}
				adapter.notifyDataSetChanged();
			}
		});
		rl.addView(editButton);
	}

	private void initListView() {
		listView = new ExpandableListView(this);
		// Removes the default expand arrow; the group click listener also keeps every group open.
		listView.setGroupIndicator(null);
		adapter = new DownloadListAdapter(this, 
				DownloadListDataManager.getInstance().getApplicationList(),
				DownloadListDataManager.getInstance().getGameList(), 
				offerWallStyle);
		listView.setAdapter(adapter);
		// Expanding every group after setAdapter shows all rows at once; onResume repeats this for
		// each new adapter.
		for (int i = 0; i < adapter.getGroupCount(); ++i) {
			listView.expandGroup(i);
		}
	}

	/**
	 * Same mapping as the detail screen: 0 locks landscape, 1 locks portrait and anything else
	 * follows the sensor, with 0 as the default.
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
}
