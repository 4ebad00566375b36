/*
 * Builds the bottom bar for one offer-wall app. The bar switches between a centred download prompt
 * and a row with a progress bar, an action button and a cancel button. bindState reads the AppInfo
 * install state, picks which layout shows, labels the action button and attaches listeners. Clicks
 * check the network, may ask to confirm a repeat download, then reach performAction, which starts,
 * pauses, resumes or installs through the download helpers. The style picks the prompt's icon and
 * text colour from two maps and the progress colour by ordinal. The constructor builds the views
 * that bindState relies on.
 */
package com.jaldalin.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldalin.DianJinPlatform.OfferWallStyle;
import com.jaldalin.other.AppDataLoader;
import com.jaldalin.other.AppDownloadActions;
import com.jaldalin.other.AppInfo;
import com.jaldalin.other.AppListDataHandler;
import com.jaldalin.other.TextViewBuilder;
import com.jaldalin.other.DensityUtils;
import com.jaldalin.other.DownloadListDataManager;
import com.jaldalin.other.DownloadQueueManager;
import com.jaldalin.other.DownloadStates.AppInstallState;
import com.jaldalin.other.FileCleaner;
import com.jaldalin.other.Logger;
import com.jaldalin.other.NetworkChecker;
import com.jaldalin.other.ResourceHelper;

import java.util.HashMap;

public class ActionBar extends LinearLayout {

	private LinearLayout container;
	private FrameLayout installLayout;
	private LinearLayout downloadingLayout;
	/**
	 * Public so other code can update progress; it is assigned in createDownloadingLayout.
	 */
	public DownloadBar progressBar;
	private Button actionButton;
	private Button cancelButton;
	private OfferWallStyle style;
	/**
	 * Filled by initColors for four styles and read by style in createDownloadButton; iconMap
	 * below works the same way through initIcons.
	 */
	private HashMap<OfferWallStyle, Integer> colorMap = new HashMap<OfferWallStyle, Integer>();
	private HashMap<OfferWallStyle, String> iconMap = new HashMap<OfferWallStyle, String>();

	public ActionBar(Context context, OfferWallStyle style) {
		super(context);
		this.style = style;
		// Both maps must be filled before buildView, because createDownloadButton reads them.
		this.initColors();
		this.initIcons();
		addView(buildView());
	}

	public LinearLayout buildView() {
		container = new LinearLayout(getContext());
		container.setId(300012);
		LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, DensityUtils.dip2px(getContext(), 50));
		container.setOrientation(LinearLayout.VERTICAL);
		container.setBackgroundColor(Color.parseColor("#d3d7d4"));
		installLayout = new FrameLayout(getContext());
		LayoutParams installBtnParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		installLayout.setLayoutParams(installBtnParams);
		installLayout.addView(createDownloadButton());
		container.setLayoutParams(layoutParams);
		container.addView(installLayout);
		container.setLayoutParams(layoutParams);
		// The container stacks the prompt above the downloading row. The row starts out GONE, so
		// only the prompt shows until bindState switches them.
		container.addView(createDownloadingLayout());
		return container;
	}

	private TextView createDownloadButton() {
		FrameLayout.LayoutParams textViewLayoutParams = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textViewLayoutParams.gravity = Gravity.CENTER;
		TextViewBuilder buttonBuilder = new TextViewBuilder(getContext());
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE))
        		.getDefaultDisplay().getMetrics(dm);
		Logger.log("density", "dm.density ="+ dm.density);
		String iconName ;
		// Screen density picks the icon variant: from 1.5 up to but not including 2 appends _h, 2
		// and above appends _x, and anything lower uses the base name. For example, BLUE at
		// density 2.0 loads "dianjin_downloadIcon_blue_x.png".
		if(dm.density >=1.5 && dm.density < 2){
			iconName = iconMap.get(style).replace(".png", "_h.png");
		}else if(dm.density >= 2){
			iconName = iconMap.get(style).replace(".png", "_x.png");
		}else{
			iconName = iconMap.get(style);
		}
		buttonBuilder.setGravity(Gravity.CENTER)
				.text("立刻下载,体验精彩").setTextColor(colorMap.get(style))
				.icon(ResourceHelper.loadDrawable(getContext(), iconName))
				.setLayoutParams(textViewLayoutParams);
		return buttonBuilder.build();
	}

	private void initIcons() {
		iconMap.put(OfferWallStyle.ORANGE, "dianjin_downloadIcon_orange.png");
		iconMap.put(OfferWallStyle.BROWN, "dianjin_downloadIcon_brown.png");
		iconMap.put(OfferWallStyle.PINK, "dianjin_downloadIcon_pink.png");
		iconMap.put(OfferWallStyle.BLUE, "dianjin_downloadIcon_blue.png");
	}

	public void bindState(final AppInfo downloadBean) {
		// A new click listener is made on each bind so it captures this bean; the cancel listener
		// is replaced each time too.
		DownloadClickListener downloadClick = new DownloadClickListener(
				downloadBean);
		cancelButton.setOnClickListener(new CancelClickListener(downloadBean));
		switch (downloadBean.getAppInstallState()) {
		case APP_CAN_UPDATE:
		case APP_NOT_INSTALLED:
			installLayout.setVisibility(View.VISIBLE);
			downloadingLayout.setVisibility(View.GONE);
			// In these states the whole prompt area is the click target, not the action button.
			installLayout.setOnClickListener(downloadClick);
			break;
		case APP_DOWNLOADING:
		case APP_DOWNLOAD_WAITING:
			// Waiting is shown the same way as downloading, with a pause label on the action
			// button.
			progressBar.setDownloadStatus(downloadBean);
			progressBar.setProgress(downloadBean.getProgress());
			actionButton.setText("暂停");
			downloadingLayout.setVisibility(View.VISIBLE);
			installLayout.setVisibility(View.GONE);
			actionButton.setOnClickListener(downloadClick);
			break;
		case APP_DOWNLOAD_PAUSE:
			progressBar.setDownloadStatus(downloadBean);
			actionButton.setText("继续");
			downloadingLayout.setVisibility(View.VISIBLE);
			installLayout.setVisibility(View.GONE);
			progressBar.setProgress(downloadBean.getProgress());
			actionButton.setOnClickListener(downloadClick);
			break;
		case APP_DOWNLOADED_NOT_INSTALL:
			progressBar.setDownloadStatus(downloadBean);
			actionButton.setText("安装");
			downloadingLayout.setVisibility(View.VISIBLE);
			installLayout.setVisibility(View.GONE);
			// A finished download always shows a full bar, whatever progress the bean stores.
			progressBar.setProgress(100);
			actionButton.setOnClickListener(downloadClick);
			break;
		case APP_INSTALLED:
			// An installed app hides the whole bar. States not listed leave the views as they are.
			container.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	private void initColors() {
		colorMap.put(OfferWallStyle.ORANGE, Color.rgb(116, 175, 37));
		colorMap.put(OfferWallStyle.BROWN, Color.rgb(134, 72, 40));
		colorMap.put(OfferWallStyle.PINK, Color.rgb(206, 73, 119));
		colorMap.put(OfferWallStyle.BLUE, Color.rgb(0, 118, 214));
	}

	/**
	 * Handles the action button and the prompt. With no network it only shows a toast.
	 */
	class DownloadClickListener implements OnClickListener {

		AppInfo downloadBean;

		public DownloadClickListener(AppInfo downloadBean) {
			super();
			this.downloadBean = downloadBean;
		}

		@Override
		public void onClick(View v) {
			if (NetworkChecker.isNetworkAvailable(getContext())) {
				// A not-yet-installed app that AppListDataHandler reports as activated first gets
				// a dialog warning that a repeat download earns no reward. Updatable apps and the
				// other states dispatch directly.
				if (downloadBean.getAppInstallState() == AppInstallState.APP_NOT_INSTALLED
						&& AppListDataHandler.isActivated(downloadBean)) {
					showConfirmDialog("您曾经从推广墙上下载过该款应用，重复下载将不能获得奖励，是否继续？",
							downloadBean);
				} else {
					Logger.log("download", "Actionbar中的downloadApp");
					ActionBar.dispatchAction(ActionBar.this, downloadBean);
				}
			} else {
				Toast.makeText(getContext(), "网络可能有问题,请检查网络",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Before the download finishes, cancelling goes through AppDownloadActions by URL. Once it has
	 * finished, the stored bean is looked up by URL, reset to not installed with zero progress,
	 * removed from the saved list, rebound so the prompt shows again, and its file is deleted.
	 */
	class CancelClickListener implements OnClickListener {

		AppInfo downloadBean;

		public CancelClickListener(AppInfo downloadBean) {
			super();
			this.downloadBean = downloadBean;
		}

		@Override
		public void onClick(View v) {

			if(!(downloadBean.getAppInstallState() == AppInstallState.APP_DOWNLOADED_NOT_INSTALL)){
				AppDownloadActions.cancelDownload(getContext(), downloadBean.getDownloadUrl());
			}else{
				AppInfo cancelBean = DownloadListDataManager.getInstance().getDownloadBeanByUrl(downloadBean.getDownloadUrl());
				cancelBean.setAppInstallState(AppInstallState.APP_NOT_INSTALLED);
				cancelBean.setProgress(0);
				DownloadListDataManager.getInstance().removeDownloadBean(cancelBean);
				DownloadListDataManager.getInstance().save();
				bindState(cancelBean);
				FileCleaner.deleteDownloadFile(getContext(), cancelBean.getDownloadUrl());
			}

			// Refreshes the bar from the bean captured at bind time, not from the reset copy.
			progressBar.setDownloadStatus(downloadBean);
		}
	}

	/**
	 * Confirming runs the same dispatch as the direct click path; both buttons close the dialog.
	 */
	private void showConfirmDialog(String message, final AppInfo downloadBean) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setMessage(message);
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						ActionBar.dispatchAction(ActionBar.this, downloadBean);
						dialog.cancel();
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		builder.show();
	}

	private void handleAction(AppInfo downloadBean) {
		performAction(downloadBean);
	}

	/**
	 * 下载动作分发
	 */
	private void performAction(AppInfo downloadBean) {
		// Start, pause and resume are keyed by download URL. A new or updatable app is added to
		// DownloadListDataManager before its download starts.
		switch (downloadBean.getAppInstallState()) {
		case APP_CAN_UPDATE:
		case APP_NOT_INSTALLED:
			DownloadListDataManager.getInstance().addDownloadBean(downloadBean);

			AppDownloadActions.startDownload(getContext(), downloadBean.getDownloadUrl(), downloadBean.getName());
			break;
		case APP_DOWNLOADING:
		case APP_DOWNLOAD_WAITING:
			AppDownloadActions.pauseDownload(getContext(), downloadBean.getDownloadUrl());
			break;
		case APP_DOWNLOAD_PAUSE:
			AppDownloadActions.resumeDownload(getContext(), downloadBean.getDownloadUrl());
			break;
		case APP_DOWNLOADED_NOT_INSTALL:
			progressBar.setDownloadStatus(downloadBean);
			// Unless installing is blocked for this URL, the install state is refreshed and the
			// app id is recorded as installable.
			if (!AppDataLoader.isInstallBlocked(getContext(), downloadBean.getDownloadUrl())) {
				DownloadQueueManager.refreshInstallState(getContext(), downloadBean);
				DownloadListDataManager.getInstance().addInstallableAppId(downloadBean.getId());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The left part holds the progress bar and info text, and the button row holds the action
	 * button and then the cancel button. This method assigns the progressBar, actionButton and
	 * cancelButton fields, which bindState and the listeners use.
	 */
	private LinearLayout createDownloadingLayout() {
		downloadingLayout = new LinearLayout(getContext());
		downloadingLayout.setVisibility(View.GONE);
		LayoutParams downloadingParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, DensityUtils.dip2px(getContext(), 50));
		downloadingLayout.setLayoutParams(downloadingParams);
		downloadingLayout.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout left = createLeftLayout();
		downloadingLayout.addView(left);
		progressBar = createProgressBar();
		left.addView(progressBar);
		left.addView(createInfoText());
		LinearLayout buttons = createButtonRow();
		downloadingLayout.addView(buttons);
		actionButton = createConfirmButton();
		buttons.addView(actionButton);
		cancelButton = createCancelButton();
		buttons.addView(cancelButton);
		return downloadingLayout;
	}

	private TextView createInfoText() {
		TextView appDescription = new TextView(getContext());
		appDescription.setTextColor(Color.BLACK);
		appDescription.setVisibility(View.VISIBLE);
		appDescription.setTextSize(11);
		RelativeLayout.LayoutParams appDescriptionParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		appDescriptionParams.addRule(RelativeLayout.ABOVE, 10014);
		appDescriptionParams.addRule(RelativeLayout.ALIGN_RIGHT, 10014);
		appDescription.setLayoutParams(appDescriptionParams);
		return appDescription;
	}

	/**
	 * ********************************************************************
	 * 
	 * 布局代码
	 * ********************************************************************
	 */
	private Button createConfirmButton() {
		// The button is 57 by 33 dp with 5 dp side margins and 3 dp top and bottom margins. Its
		// label here is replaced by bindState.
		Button btnConfirm = new Button(getContext());
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
				DensityUtils.dip2px(getContext(), 57),
				DensityUtils.dip2px(getContext(), 33));
		buttonParams.setMargins(DensityUtils.dip2px(getContext(), 5),
				DensityUtils.dip2px(getContext(), 3),
				DensityUtils.dip2px(getContext(), 5),
				DensityUtils.dip2px(getContext(), 3));
		btnConfirm.setText("确定");
		btnConfirm.setLayoutParams(buttonParams);
		ResourceHelper.updateOfferWallButton(getContext(), btnConfirm, style,
				true);
		btnConfirm.setText("确定");
		btnConfirm.setTextColor(Color.WHITE);
		btnConfirm.setLayoutParams(buttonParams);
		return btnConfirm;
	}

	private Button createCancelButton() {
		// Same size as the action button, but with no left margin, so it sits against the action
		// button's 5 dp right margin.
		Button btnCancel = new Button(getContext());
		ResourceHelper.updateOfferWallButton(getContext(), btnCancel, style,
				true);
		LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
				DensityUtils.dip2px(getContext(), 57),
				DensityUtils.dip2px(getContext(), 33));
		btnCancel.setLayoutParams(cancelParams);
		cancelParams.setMargins(0, DensityUtils.dip2px(getContext(), 3),
				DensityUtils.dip2px(getContext(), 5),
				DensityUtils.dip2px(getContext(), 3));
		btnCancel.setTextColor(Color.WHITE);
		btnCancel.setText("取消");
		return btnCancel;
	}

	private DownloadBar createProgressBar() {
		DownloadBar progressBar = new DownloadBar(getContext(),
				DownloadBar.ProgressColor.values()[style.ordinal()]);
		progressBar.setId(R.id.id_progress_appprogress);
		progressBar.setProgress(0);
		RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		progressBarParams.addRule(RelativeLayout.BELOW, R.id.id_img_appicon);
		// These margins, like those in createLeftLayout, are raw pixels, not converted from dp.
		progressBarParams.topMargin = 5;
		progressBar.setLayoutParams(progressBarParams);
		return progressBar;
	}

	private LinearLayout createButtonRow() {
		LinearLayout buttonsLayout = new LinearLayout(getContext());
		buttonsLayout.setOrientation(LinearLayout.HORIZONTAL);
		buttonsLayout.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams buttonRowParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// Weight 1.5 against the left part's weight 1 splits the row's width between the two.
		buttonRowParams.weight = 1.5f;
		buttonsLayout.setLayoutParams(buttonRowParams);
		return buttonsLayout;
	}

	private RelativeLayout createLeftLayout() {
		RelativeLayout left = new RelativeLayout(getContext());
		LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		leftParams.weight = 1;
		leftParams.setMargins(8, 5, 0, 5);
		left.setLayoutParams(leftParams);
		return left;
	}

	/**
	 * Static entry point used by the click listener and the confirmation dialog, which pass
	 * ActionBar.this; it runs performAction through handleAction.
	 */
	public static void dispatchAction(ActionBar actionBar, AppInfo downloadBean) {
		actionBar.handleAction(downloadBean);
	}
}
