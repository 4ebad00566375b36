/*
 * Builds a fixed-height row for one app download: a status label top-left, a remaining-size label
 * top-right and a coloured progress bar along the bottom, all inside an inner 30dp layout.
 * setDownloadStatus is the AppInfo-driven path: it stores the size, picks the status text from the
 * install state, and then either hides the bar and remaining label or shows them with the bytes
 * still to fetch. setProgress is a second path that clamps a raw value against maxValue and
 * recomputes the remaining size from totalSize. For that label to be meaningful, setTotalFileSize
 * or setDownloadStatus should run first.
 */
package com.jaldalin.activity;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldalin.other.DownloadStates;
import com.jaldalin.other.AppInfo;
import com.jaldalin.other.DensityUtils;
import com.jaldalin.other.Logger;
import com.jaldalin.other.TextViewFactory;
import com.jaldalin.ui.widget.CustomProgressBar;

public class DownloadBar extends RelativeLayout {

	/**
	 * Built in initViews during construction, so these three are non-null once the constructor
	 * returns and every public setter may use them.
	 */
	private CustomProgressBar progressBar;
	private TextView remainView;
	private TextView statusView;
	
	/**
	 * Byte count used only by setProgress to derive the remaining size; it stays zero until set,
	 * which makes setProgress show zero remaining.
	 */
	private long totalSize;
	
	private ProgressColor barColor;
	/**
	 * Upper bound for setProgress, 100 by default so a progress value reads as a percentage.
	 */
	private int maxValue = 100;
	private float progressValue;
	
	public DownloadBar(Context context, ProgressColor barColor) {
		super(context);
		this.barColor = barColor;
		Logger.debug("DownloadBar", "DownloadBar=" + barColor.toString());
		initViews();
	}
	
	public CustomProgressBar getProgressBar(){
		return progressBar;
	}
	
	public void setTotalFileSize(long size) {
		totalSize = size;
	}
	
	public void setTextColor(int color) {
		remainView.setTextColor(color);
		statusView.setTextColor(color);
	}
	
	/**
	 * Only the four download states get a visible label; every other state, including installed or
	 * updatable, hides the label with GONE so it takes no space in the row.
	 */
	private void setDownloadProgressState(DownloadStates.AppInstallState appInstallState) {
		switch (appInstallState) {
		case APP_DOWNLOADING:
			statusView.setVisibility(VISIBLE);
			statusView.setText("下载中");
			break;
		case APP_DOWNLOAD_WAITING:
			statusView.setVisibility(VISIBLE);
			statusView.setText("等待下载");
			break;
		case APP_DOWNLOAD_PAUSE:
			statusView.setVisibility(VISIBLE);
			statusView.setText("暂停");
			break;
		case APP_DOWNLOADED_NOT_INSTALL:
			statusView.setVisibility(VISIBLE);
			statusView.setText("下载完成");
			break;
		default:
			statusView.setVisibility(GONE);
			break;
		}
	}
	
	public void setDownloadStatus(AppInfo appInfo){
		setTotalFileSize(appInfo.getSize());
		setDownloadProgressState(appInfo.getAppInstallState());
		updateProgressInfo(appInfo.getAppInstallState(),appInfo.getProgress(),appInfo.getSize());
	}
	
	/**
	 * The three non-download states hide both the bar and the remaining label. Otherwise progress
	 * is treated as a percentage: with size 2000 and progress 25 the remaining amount is 2000 × 75
	 * / 100 = 1500, cast down to a whole number before formatting.
	 */
	private void updateProgressInfo(DownloadStates.AppInstallState appInstallState, float progress, int size) {
		if (appInstallState == DownloadStates.AppInstallState.APP_NOT_INSTALLED || appInstallState == DownloadStates.AppInstallState.APP_CAN_UPDATE || appInstallState == DownloadStates.AppInstallState.APP_INSTALLED) {
			progressBar.setVisibility(GONE);
			remainView.setVisibility(GONE);
		} else {
			progressBar.setVisibility(VISIBLE);
			remainView.setVisibility(VISIBLE);
			long remain = (long) ((size * (100.0f-progress)) / 100);
			remainView.setText("剩余:" + DensityUtils.formatFileSize(getContext(), remain));
			progressBar.setProgress(progress);
		}
	}

	/**
	 * Negative maximums are ignored and the previous value is kept.
	 */
	public void setMax(int max) {
		if (max < 0) {
			return;
		}
		maxValue = max;
	}

	/**
	 * Clamps the input to 0..maxValue before drawing. With maxValue 100 and totalSize 1000, an
	 * input of 150 becomes 100 and the label shows 0 remaining, while 40 gives 1000 × 60 / 100 =
	 * 600.
	 */
	public synchronized void setProgress(float progress) {
		if (progress < 0) {
			progressValue = 0;
		} else if (progress > maxValue) {
			progressValue = maxValue;
		} else {
			progressValue = progress;
		}
		progressBar.setProgress(progressValue);
		
		long remain = (long) ((totalSize * (maxValue - progressValue)) / maxValue);
		remainView.setText("剩余:" + DensityUtils.formatFileSize(getContext(), remain));
	}

	private void initViews() {
		RelativeLayout rl = createLayout();
		// 状态
		statusView = createStatusView();
		// 进度
		progressBar = createProgressBar();
		// 剩余大小
		remainView = createRemainView();

		// Placement comes from the RelativeLayout rules set in each create method; the add order
		// only decides which view draws on top where they overlap.
		rl.addView(statusView);
		rl.addView(remainView);
		rl.addView(progressBar);
		addView(rl);
	}

	private RelativeLayout createLayout() {
		RelativeLayout rl = new RelativeLayout(getContext());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, DensityUtils.dip2px(getContext(), 30.0F));
		rl.setLayoutParams(params);
		return rl;
	}
	
	private CustomProgressBar createProgressBar() {
		CustomProgressBar progressBar = null;
		if(barColor!=null)
			progressBar = new CustomProgressBar(getContext(),barColor);
		else
			progressBar = new CustomProgressBar(getContext(),ProgressColor.BLUE);
		
		int width = LayoutParams.FILL_PARENT;
		int height = DensityUtils.dip2px(getContext(), 12.0F);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
		// Pinned to the bottom of the 30dp row at 12dp high, so it sits below the two top-aligned
		// labels.
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		progressBar.setLayoutParams(layoutParams);
		return progressBar;
	}

	private TextView createStatusView() {
		TextView tv = TextViewFactory.createView(TextViewFactory.ViewType.APPSUMMARY);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		tv.setLayoutParams(params);
		// Starts with the downloading text until setDownloadStatus replaces or hides it.
		tv.setText("下载中");
		
		return tv;
	}

	private TextView createRemainView() {
		TextView tv = TextViewFactory.createView(TextViewFactory.ViewType.REMAIN_FILE_SIZE);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		tv.setLayoutParams(params);
		
		return tv;
	}
	
	public enum ProgressColor {
		BLUE, BROWN, PINK, ORANGE
	}
}
