/*
 * Builds the offer-wall list rows in code and binds each AppInfo's download state to them. Each
 * row has a clickable top row (icon, name, status text, progress bar, action button) and a button
 * bar (detail and cancel buttons). The button bar is visible only for the selected position.
 * Clicks come back through onClick, which routes by the numeric view ids set at creation and reads
 * the AppInfo or position from the view's tag. The action button maps the current install state to
 * start, resume, pause or install through handleDownloadAction. The cancel button cancels, deletes
 * or resets a download; both buttons update the shared DownloadListDataManager.
 */
package com.jaldalin.other;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldalin.activity.DownloadBar;
import com.jaldalin.activity.jaldalinDetailActivity;
import com.jaldalin.activity.jaldalinOfferAppActivity;
import com.jaldalin.appdownload.DownloadReceiver;

import java.util.HashMap;
import java.util.List;

public class OfferAppAdapter extends BaseAdapter implements View.OnClickListener {

	private List<AppInfo> downloadBeans;
	private jaldalinOfferAppActivity activity = null;
	/**
	 * Holds the button bar of the row bound for selectedPosition; it is set in getView and cleared
	 * when that position is collapsed.
	 */
	private LinearLayout expandedView;
	private HashMap<DownloadStates.AppInstallState, String> statusLabels;
	private int orientation;
	/**
	 * -1 means no row is expanded.
	 */
	private int selectedPosition = -1;

	private OnExpandListener listener;

	/**
	 * Cached in each row's tag by createItemView, so recycled rows are rebound without rebuilding
	 * their views.
	 */
	private static class ViewHolder {
		RelativeLayout topRow;
		TextView nameView;
		TextView summaryView;
		ImageView iconView;
		Button installButton;
		Button detailButton;
		Button cancelButton;
		LinearLayout buttonBar;
		DownloadBar downloadBar;
	}

	/**
	 * onClick only forwards the tapped position here; the selection itself changes only through
	 * toggleExpanded.
	 */
	public interface OnExpandListener {
		public void onExpand(int position);
	}

	public OfferAppAdapter(Context context, List<AppInfo> downloadBeans,
			int orientation) {
		this.orientation = orientation;
		// The context must be a jaldalinOfferAppActivity, or the cast throws ClassCastException.
		// The activity supplies the style used for buttons, progress colors and the detail intent.
		this.activity = (jaldalinOfferAppActivity) context;
		initStatusLabels();
		this.downloadBeans = downloadBeans;
	}

	public void setOnExpandListener(OnExpandListener l) {
		listener = l;
	}

	/**
	 * Each label names what a click will do, so both downloading and waiting show pause, matching
	 * the cases in downloadApp.
	 */
	private void initStatusLabels() {
		statusLabels = new HashMap<DownloadStates.AppInstallState, String>();
		statusLabels.put(DownloadStates.AppInstallState.APP_CAN_UPDATE, "升级");
		statusLabels.put(DownloadStates.AppInstallState.APP_DOWNLOAD_PAUSE, "继续");
		statusLabels.put(DownloadStates.AppInstallState.APP_DOWNLOADED_NOT_INSTALL, "安装");
		statusLabels.put(DownloadStates.AppInstallState.APP_DOWNLOADING, "暂停");
		statusLabels.put(DownloadStates.AppInstallState.APP_INSTALLED, "已安装");
		statusLabels.put(DownloadStates.AppInstallState.APP_NOT_INSTALLED, "下载");
		statusLabels.put(DownloadStates.AppInstallState.APP_DOWNLOAD_WAITING, "暂停");
	}

	/**
	 * Tapping the expanded position collapses it (3 then 3 leaves -1); tapping another position
	 * moves the selection (3 then 5 gives 5). expandedView is then updated on the next getView of
	 * the new row, so the caller must refresh the list for the change to show.
	 */
	public void toggleExpanded(int position) {
		if (position == selectedPosition) {
			selectedPosition = -1;
			expandedView = null;
		} else {
			selectedPosition = position;
		}
	}

	public View getExpandedView() {
		return expandedView;
	}

	@Override
	public int getCount() {
		return downloadBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return getDownloadBean(position);
	}

	public AppInfo getDownloadBean(int pos) {
		return downloadBeans.get(pos);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = createItemView();
		}
		// 将数据绑定到view中
		ViewHolder holder = (ViewHolder) convertView.getTag();
		AppInfo detail = getDownloadBean(position);
		holder.nameView.setText(detail.getName());
		holder.detailButton.setTag(detail);
		holder.installButton.setTag(detail);
		holder.cancelButton.setTag(detail);
		// The top row keeps the position rather than the AppInfo, because onClick parses it back
		// into an int for the expand listener.
		holder.topRow.setTag(position);

		ImageLoader
				.getInstance(activity, "dianjin_default_img.png")
				.displayImage(getDownloadBean(position).getIconUrl(), holder.iconView);

		bindViewHolder(position, holder);

		if (selectedPosition != position) {
			holder.buttonBar.setVisibility(View.GONE);
		} else {
			holder.buttonBar.setVisibility(View.VISIBLE);
			// expandedView is known only after the selected row is bound here, so getExpandedView
			// returns null until then.
			expandedView = holder.buttonBar;

			// The cancel button is enabled only when a downloaded file exists for the item's URL.
			setButtonState(holder.cancelButton,
					FileCleaner.hasDownloadFile(activity, getDownloadBean(position)
							.getDownloadUrl()));
		}

		return convertView;
	}

	@Override
	public void onClick(View v) {
		AppInfo detail = null;
		AppInfo downloadBean = null;
		// The case values must match the ids given in the create methods: 10009 is the action
		// button, 10102 the top row, 10100 the detail button and 10101 the cancel button.
		switch (v.getId()) {
		// 下载按钮
		case 10009:
			downloadBean = (AppInfo) v.getTag();
			onDownloadClick(downloadBean);
			break;

		// 列表项上面的一排
		case 10102:

			if (listener != null) {
				listener.onExpand(Integer.parseInt(v.getTag().toString()));
			}
			break;

		// 查看详情按钮
		case 10100:
			detail = (AppInfo) v.getTag();
			openDetail(detail);
			break;

		// 取消按钮
		case 10101:
			detail = (AppInfo) v.getTag();
			deleteApp(detail);
			break;
		}

	}

	private LinearLayout createItemLayout() {
		LinearLayout itemLayout = new LinearLayout(activity);
		// Blocks focus on the child buttons so the list still treats the row as a single item.
		itemLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		itemLayout.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		itemLayout.setOrientation(LinearLayout.VERTICAL);

		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) activity.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);

		Logger.debug("density", "dm.density =" + dm.density);

		String listViewItemBackground = "dianjin_listviewbackground.png";
		// Below density 1.5 a low-resolution variant is used, so dianjin_listviewbackground.png
		// becomes dianjin_listviewbackground_l.png.
		if (dm.density < 1.5)
			listViewItemBackground = listViewItemBackground.replace(".png",
					"_l.png");

		itemLayout.setBackgroundDrawable(ResourceHelper.loadDrawable(activity,
				listViewItemBackground));

		return itemLayout;
	}

	private View createItemView() {

		// 建立viewholder
		ViewHolder holder = new ViewHolder();

		// create the top row view
		LinearLayout listItem = createItemLayout();
		RelativeLayout topRow = createTopRow();

		ImageView iconView = createIconView();
		TextView name = createNameView();

		TextView summaryView = createSummaryView();
		DownloadBar downloadBar = createDownloadBar();
		Button installButton = createInstallButton();

		// The layout rules of these children refer to sibling ids 10000, 10001 and 10009, so those
		// ids must stay as set in the create methods.
		topRow.addView(iconView);
		topRow.addView(name);

		topRow.addView(summaryView);
		topRow.addView(downloadBar);
		topRow.addView(installButton);

		listItem.addView(topRow);

		// 创建buttonBar
		LinearLayout buttonBar = createButtonBar();
		Button detailButton = createDetailButton();
		Button cancelButton = createCancelButton();

		buttonBar.addView(detailButton);
		buttonBar.addView(cancelButton);

		listItem.addView(buttonBar);

		// 配置Holder
		holder.topRow = topRow;
		holder.nameView = name;
		holder.summaryView = summaryView;
		holder.iconView = iconView;
		holder.installButton = installButton;
		holder.detailButton = detailButton;
		holder.cancelButton = cancelButton;
		holder.buttonBar = buttonBar;
		holder.downloadBar = downloadBar;
		listItem.setTag(holder);

		return listItem;
	}

	/**
	 * 
	 * 建立上面的一排
	 * 
	 * @return
	 */
	private RelativeLayout createTopRow() {
		RelativeLayout topRow = new RelativeLayout(activity);
		// 10102 is the id that onClick matches to treat a tap as an expand request.
		topRow.setId(10102);
		topRow.setPadding(DensityUtils.dip2px(activity, 10f), 0, 0, 0);
		int height = DensityUtils.dip2px(activity, 62f);
		topRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		topRow.setOnClickListener(this);
		return topRow;
	}

	/**
	 * 
	 * 在view holder中赋值
	 * 
	 * @param position
	 * @param holder
	 */
	private void bindViewHolder(int position, ViewHolder holder) {
		// 获得下载数据
		AppInfo detail = getDownloadBean(position);

		holder.downloadBar.setDownloadStatus(detail);
		// 根据相应的app状态，显示状态信息
		setStatusText(detail, holder.summaryView);

		// 设置下载按钮的文字
		holder.installButton.setText(statusLabels.get(detail
				.getAppInstallState()));
		// The action button is styled as enabled for every state except installed.
		ResourceHelper.updateOfferWallButton(
				activity,
				holder.installButton,
				activity.getStyle(),
				detail.getAppInstallState() != DownloadStates.AppInstallState.APP_INSTALLED);

		// Only a downloading row is registered for progress updates; rows in any other state
		// unregister, so a recycled bar stops tracking its previous item's URL.
		if (detail.getAppInstallState() == DownloadStates.AppInstallState.APP_DOWNLOADING) {
			// 当app处于下载状态的updater
			DownloadReceiver.getInstance().registerView(holder.downloadBar,
					detail.getDownloadUrl(),
					jaldalinOfferAppActivity.class.getSimpleName());
		} else {
			DownloadReceiver.getInstance().unregisterView(holder.downloadBar);
		}
	}

	/**
	 * 根据相应的app状态，显示状态信息
	 * 
	 * @param downloadBean
	 * @param textView
	 */
	private void setStatusText(AppInfo downloadBean, TextView textView) {
		// States without a status word, such as installed, not installed or updatable, show the
		// version, size and update date instead.
		switch (downloadBean.getAppInstallState()) {

		case APP_DOWNLOADING:
			textView.setText("下载中");
			break;
		case APP_DOWNLOAD_WAITING:
			textView.setText("等待下载");
			break;
		case APP_DOWNLOAD_PAUSE:
			textView.setText("暂停");
			break;
		case APP_DOWNLOADED_NOT_INSTALL:
			textView.setText("下载完成");
			break;
		default:
			textView.setText(buildVersionInfo(downloadBean));
			break;
		}
	}

	/**
	 * The enabled look uses a cached pressed and normal background pair. The disabled look loads a
	 * nine-patch, and if that load fails the old background stays.
	 */
	private void setButtonState(Button b, boolean isEnabled) {
		b.setEnabled(isEnabled);
		if (isEnabled) {
			ResourceHelper.setCachedButtonBackground(activity, b,
					"dianjin_app_detail_press.9.png",
					"dianjin_app_detail.9.png");
		} else {
			try {
				b.setBackgroundDrawable(NinePatchLoader.load(activity,
						"dianjin_app_detail_disable.9.png"));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * 显示确认对话框，确认后开始下载
	 * 
	 * @param message
	 * @param downloadBean
	 */
	private void showConfirmDialog(String message, final AppInfo downloadBean) {

		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
		alertBuilder.setMessage(message);
		alertBuilder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						downloadApp(downloadBean);
						dialog.cancel();

					}
				});
		alertBuilder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		// The positive button calls downloadApp directly, skipping the activation check that led
		// to this dialog.
		alertBuilder.show();
	}

	/**
	 * Without a network only a toast is shown. A not-installed app that was already activated
	 * through the wall gets a confirmation first, because downloading it again earns no reward;
	 * every other case goes straight to downloadApp.
	 */
	private void onDownloadClick(AppInfo downloadBean) {
		// 判断网络是否正常
		if (NetworkChecker.isNetworkAvailable(activity)) {
			// 判断是否是已经激活过的,
			if (downloadBean.getAppInstallState() == DownloadStates.AppInstallState.APP_NOT_INSTALLED
					&& AppListDataHandler.isActivated(downloadBean)) {
				String msg = "您曾经从推广墙上下载过该款应用，重复下载将不能获得奖励，是否继续？";
				showConfirmDialog(msg, downloadBean);

			} else {
				downloadApp(downloadBean);
			}
		} else {
			Toast.makeText(activity, "网络可能有问题,请检查网络", Toast.LENGTH_SHORT)
					.show();
		}
	}

	private void handleDownloadAction(int action, AppInfo downloadBean) {
		switch (action) {
		// 开始下载
		case 0: {
			// Starting adds the bean to the shared download list first, so later lookups by URL or
			// package name can find it.
			DownloadListDataManager.getInstance().addDownloadBean(downloadBean);
			AppDownloadActions.startDownload(activity, downloadBean.getDownloadUrl(),
					downloadBean.getName());
			break;
		}
		// 继续下载
		case 1: {
			AppDownloadActions.resumeDownload(activity, downloadBean.getDownloadUrl());
			break;
		}
		// 暂停下载
		case 2: {
			AppDownloadActions.pauseDownload(activity, downloadBean.getDownloadUrl());
			break;
		}
		// 安装应用
		case 3: {

			// The id is marked installable only when the installer started. The package
			// receiver later uses this mark to decide whether to check with the server.
			if (!AppDataLoader.isInstallBlocked(activity,
					downloadBean.getDownloadUrl())) {
				DownloadQueueManager.refreshInstallState(activity, downloadBean);

				// 将此应用添加到installableAppId中，等待安装完成后获取积分
				DownloadListDataManager.getInstance().addInstallableAppId(
						downloadBean.getId());
			}
			// The list is refreshed even when installation is blocked.
			this.notifyDataSetChanged();
			break;
		}
		}
	}

	/**
	 * 下载
	 * 
	 * @param downloadBean
	 */
	private void downloadApp(AppInfo downloadBean) {
		Logger.debug("download", "OfferAppAdapter中的downloadApp");
		// APP_INSTALLED has no case, so clicking the button of an installed app does nothing; the
		// waiting and downloading states both pause.
		switch (downloadBean.getAppInstallState()) {
		case APP_DOWNLOADED_NOT_INSTALL:
			handleDownloadAction(3,
					downloadBean);

			break;

		case APP_DOWNLOADING:
		case APP_DOWNLOAD_WAITING: {
			handleDownloadAction(2,
					downloadBean);
			break;
		}
		case APP_DOWNLOAD_PAUSE: {

			handleDownloadAction(1,
					downloadBean);

			break;
		}
		case APP_CAN_UPDATE:
		case APP_NOT_INSTALLED: {

			handleDownloadAction(0,
					downloadBean);
			break;
		}
		}

	}

	/**
	 * 
	 * 创建应用的版本和文件大小信息
	 * 
	 * @param downloadBean
	 * @return
	 */
	private String buildVersionInfo(AppInfo downloadBean) {
		String updateTime = downloadBean.getUpdateTime();

		// With version 2.1, a size that formatFileSize renders as S and update time T, the result
		// is 版本2.1|S, then a new line, then 更新日期:T.
		return String.format("%s%s|%s\n%s%s",
				"版本",
				downloadBean.getVersion(),
				DensityUtils.formatFileSize(activity, downloadBean.getSize()),
				"更新日期:", updateTime);
	}

	/**
	 * 创建app的icon
	 * 
	 * @return
	 */
	private ImageView createIconView() {
		ImageView icon = new ImageView(activity);
		icon.setScaleType(ImageView.ScaleType.FIT_CENTER);

		RelativeLayout.LayoutParams iconParams;
		int width = DensityUtils.dip2px(activity, 43f);
		int height = DensityUtils.dip2px(activity, 48f);

		// Id 10000 anchors the name, summary and progress bar through their RIGHT_OF rules.
		icon.setId(10000);

		iconParams = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(width,
				height));

		iconParams.addRule(RelativeLayout.CENTER_VERTICAL);

		icon.setLayoutParams(iconParams);

		return icon;
	}

	/**
	 * 创建按钮部分
	 * 
	 * @return
	 */
	private LinearLayout createButtonBar() {
		LinearLayout buttonBar = new LinearLayout(activity);

		try {
			buttonBar.setBackgroundDrawable(NinePatchLoader.load(activity, "dianjin_detail.9.png"));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		int height = DensityUtils.dip2px(activity, 60f);
		buttonBar.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, height));
		buttonBar.setOrientation(LinearLayout.HORIZONTAL);
		buttonBar.setGravity(Gravity.CENTER);
		return buttonBar;
	}

	/**
	 * 创建查看详情按钮
	 * 
	 * @return
	 */
	private Button createDetailButton() {
		Button appDetailButton = ButtonFactory.createButton(
				ButtonFactory.ButtonType.APP_DETAIL, activity.getStyle());
		appDetailButton.setId(10100);
		appDetailButton.setText("查看详情");
		appDetailButton.setOnClickListener(this);
		return appDetailButton;
	}

	/**
	 * 创建安装按钮
	 * 
	 * @return
	 */
	private Button createInstallButton() {
		Button installButton = ButtonFactory.createButton(
				ButtonFactory.ButtonType.INSTALL, activity.getStyle());
		installButton.setId(10009);
		installButton.setOnClickListener(this);
		return installButton;
	}

	/**
	 * 创建取消按钮
	 * 
	 * @return
	 */
	private Button createCancelButton() {

		Button cancelButton = ButtonFactory.createButton(ButtonFactory.ButtonType.APP_DETAIL,
				activity.getStyle());
		cancelButton.setText("取消");
		cancelButton.setId(10101);
		// Relies on ButtonFactory having given the button LinearLayout params; any other params
		// type would throw ClassCastException here.
		LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) cancelButton
				.getLayoutParams();
		param.leftMargin = DensityUtils.dip2px(activity, 20f);
		cancelButton.setOnClickListener(this);
		return cancelButton;
	}

	/**
	 * 创建应用描述的textview
	 * 
	 * @return
	 */
	private TextView createSummaryView() {
		TextView summary = TextViewFactory
				.createView(TextViewFactory.ViewType.APPSUMMARY);

		summary.setId(10010);
		RelativeLayout.LayoutParams summaryParams = new RelativeLayout.LayoutParams(
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		// The summary sits between the icon and the action button, below the name, and shares that
		// slot with the download bar.
		summaryParams.addRule(RelativeLayout.RIGHT_OF, 10000);
		summaryParams.addRule(RelativeLayout.LEFT_OF, 10009);
        summaryParams.addRule(RelativeLayout.BELOW, 10001);
        
		summaryParams.setMargins(DensityUtils.dip2px(activity, 6.67f),
				DensityUtils.dip2px(activity, 1.34f),DensityUtils.dip2px(activity, 1.34f), 0);
		summary.setLayoutParams(summaryParams);
		summary.requestLayout();

		return summary;
	}

	/**
	 * 创建下载进度条
	 * 
	 * @return
	 */
	private DownloadBar createDownloadBar() {
		// The progress color is picked by the style's ordinal, so ProgressColor must list its
		// values in the same order as the style enum and have at least as many of them.
		DownloadBar bar = new DownloadBar(activity,
				DownloadBar.ProgressColor.values()[activity.getStyle()
						.ordinal()]);
		bar.setId(10020);

		RelativeLayout.LayoutParams barParams;
		barParams = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		barParams.addRule(RelativeLayout.RIGHT_OF, 10000);
		barParams.addRule(RelativeLayout.LEFT_OF, 10009);
        barParams.addRule(RelativeLayout.BELOW, 10001);
		barParams.setMargins(DensityUtils.dip2px(activity, 6.67f),
				DensityUtils.dip2px(activity, 1.34f), DensityUtils.dip2px(activity, 20f),
				0);
		bar.setLayoutParams(barParams);

		return bar;
	}

	/**
	 * 创建app名字的TextView
	 * 
	 * @return
	 */
	private TextView createNameView() {
		TextView nameView = TextViewFactory.createView(TextViewFactory.ViewType.OFFERWALL_ITEM_APPNAME);
		nameView.setId(10001);
		// Relies on TextViewFactory having set RelativeLayout params on the view.
		RelativeLayout.LayoutParams nameViewParams = (RelativeLayout.LayoutParams) nameView
				.getLayoutParams();
		nameViewParams.addRule(RelativeLayout.RIGHT_OF, 10000);
		nameView.setLayoutParams(nameViewParams);

		return nameView;
	}

	/**
	 * The entry found by URL is reset to not installed with zero progress, removed from the shared
	 * list, and the list is saved.
	 */
	private void resetDownloadByUrl(String downloadUrl) {
		AppInfo downloadBean = DownloadListDataManager.getInstance()
				.getDownloadBeanByUrl(downloadUrl);
		downloadBean.setAppInstallState(DownloadStates.AppInstallState.APP_NOT_INSTALLED);
		downloadBean.setProgress(0f);
		DownloadListDataManager.getInstance().removeDownloadBean(downloadBean);
		DownloadListDataManager.getInstance().save();
	}

	/**
	 * 删除应用
	 * 
	 * @param downloadBean
	 *            程序数据包
	 */
	private void deleteApp(AppInfo downloadBean) {
		// Active or paused downloads are cancelled through AppDownloadActions without a refresh
		// here. A finished download loses its file and list entry and returns to not installed.
		// Any other state only deletes the file and confirms with a toast.
		switch (downloadBean.getAppInstallState()) {
		case APP_DOWNLOADING:
		case APP_DOWNLOAD_WAITING:
		case APP_DOWNLOAD_PAUSE:
			AppDownloadActions.cancelDownload(activity, downloadBean.getDownloadUrl());
			break;
		case APP_DOWNLOADED_NOT_INSTALL:
			// 删除已下载的安装文件
			FileCleaner.deleteDownloadFile(activity, downloadBean.getDownloadUrl());
			resetDownloadByUrl(downloadBean.getDownloadUrl());
			// The adapter's own object is reset as well, so the row shows not installed whether or
			// not it is the instance the manager returned.
			downloadBean.setProgress(0f);
			downloadBean.setAppInstallState(DownloadStates.AppInstallState.APP_NOT_INSTALLED);
			this.notifyDataSetChanged();
			break;

		default:
			// 普通文件删除
			FileCleaner.deleteDownloadFile(activity, downloadBean.getDownloadUrl());
			this.notifyDataSetChanged();
			Toast.makeText(activity, "删除成功", Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/**
	 * 打开详情界面
	 * 
	 * @param downloadBean
	 */
	private void openDetail(AppInfo downloadBean) {
		Intent i = new Intent(activity, jaldalinDetailActivity.class);
		i.putExtra("style", activity.getStyle().ordinal());
		i.putExtra("detail", downloadBean);
		// The extra keys, including the spelling oriention, must match what jaldalinDetailActivity
		// reads; the style is passed as its ordinal.
		i.putExtra("oriention", orientation);
		activity.startActivity(i);
	}

}
