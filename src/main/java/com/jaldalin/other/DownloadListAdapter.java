/*
 * An expandable list adapter for the download manager: two groups, indexed by AppInfo.getSort(),
 * built from the caller's app and game lists. Each row pairs an icon and name with a DownloadBar,
 * which DownloadReceiver updates by url, and one action button. The button's text comes from the
 * install state, or reads 删除 in edit mode. A click finds its AppInfo through the button's tag.
 * Depending on the state, it pauses, resumes or installs through AppDownloadActions and
 * AppDataLoader, or it deletes. Deleting removes the app from the caller's list and calls
 * notifyDataSetChanged.
 */
package com.jaldalin.other;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldalin.DianJinPlatform.OfferWallStyle;
import com.jaldalin.activity.DownloadBar;
import com.jaldalin.activity.jaldalinDownloadManagerActivity;
import com.jaldalin.appdownload.DownloadReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * The download manager's two groups, applications (sort 0) and games (sort 1). A row shows the app,
 * its download progress and a button for its state; in edit mode the button deletes the download.
 */
public class DownloadListAdapter extends BaseExpandableListAdapter implements View.OnClickListener {
	private static final String[] GROUP_NAMES = { "应用", "游戏" };
	private Context context;
	/**
	 * These hold the caller's own lists, so deleteDownload's removals change them too.
	 */
	private List<List<AppInfo>> groups = new ArrayList<List<AppInfo>>();
	private OfferWallStyle style;
	/**
	 * Read both when rows are drawn and when a button is clicked. A caller that changes it must
	 * call notifyDataSetChanged so labels match what clicks do.
	 */
	private boolean editMode;

	private static class ViewHolder {
		ImageView iconView;
		TextView nameView;
		DownloadBar downloadBar;
		Button actionButton;
	}

	public DownloadListAdapter(Context context, List<AppInfo> apps, List<AppInfo> games, OfferWallStyle style) {
		this.context = context;
		this.style = style;
		// Indexed by AppInfo.getSort().
		groups.add(apps);
		groups.add(games);
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	public boolean isEditMode() {
		return editMode;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groups.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public AppInfo getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The ids are only positions, which matches hasStableIds returning false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Rows take no selection; the action button handles clicks.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		TextView view = (TextView) convertView;
		if (view == null) {
			view = new TextView(context);
			view.setTextColor(Color.BLACK);
			view.setTextSize(16);
			view.setBackgroundColor(Color.parseColor("#d3d7d4"));
			int padding = DensityUtils.dip2px(context, 6);
			// Left padding is doubled. At density 2.0, 6 dp gives (int)(12 + 0.5) = 12 px, so 24
			// px on the left and 12 on the other sides.
			view.setPadding(padding * 2, padding, padding, padding);
		}
		// For example, "应用(3)" when the apps group holds three entries.
		view.setText(GROUP_NAMES[groupPosition] + "(" + getChildrenCount(groupPosition) + ")");
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = createChildView();
		}
		// Only createChildView makes rows, so every convertView carries a ViewHolder tag.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		AppInfo app = getChild(groupPosition, childPosition);
		holder.nameView.setText(app.getName());
		ImageLoader.getInstance(context, "dianjin_default_img.png").displayImage(app.getIconUrl(), holder.iconView);
		holder.downloadBar.setDownloadStatus(app);
		// A recycled bar is registered again, since the receiver tags a view with its url only once.
		DownloadReceiver.getInstance().unregisterView(holder.downloadBar);
		DownloadReceiver.getInstance().registerView(holder.downloadBar, app.getDownloadUrl(),
				jaldalinDownloadManagerActivity.class.getSimpleName());

		String label = editMode ? "删除" : getActionLabel(app);
		holder.actionButton.setText(label);
		// A null label hides the button for states that have no action.
		holder.actionButton.setVisibility(label == null ? View.GONE : View.VISIBLE);
		// onClick reads the app back from this tag, so the tag must be updated on every bind,
		// including recycled rows.
		holder.actionButton.setTag(app);
		return convertView;
	}

	/**
	 * States with no download action (not installed, installed, can update) get no button.
	 */
	private String getActionLabel(AppInfo app) {
		switch (app.getAppInstallState()) {
		case APP_DOWNLOADING:
		case APP_DOWNLOAD_WAITING:
			return "暂停";
		case APP_DOWNLOAD_PAUSE:
			return "继续";
		case APP_DOWNLOADED_NOT_INSTALL:
			return "安装";
		default:
			return null;
		}
	}

	private View createChildView() {
		ViewHolder holder = new ViewHolder();
		LinearLayout row = new LinearLayout(context);
		row.setGravity(Gravity.CENTER_VERTICAL);
		int padding = DensityUtils.dip2px(context, 10);
		// At 10 dp, the top and bottom padding is half that, with none on the right, because the
		// button sits at the edge.
		row.setPadding(padding, padding / 2, 0, padding / 2);

		holder.iconView = new ImageView(context);
		holder.iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		row.addView(holder.iconView, DensityUtils.dip2px(context, 43), DensityUtils.dip2px(context, 48));

		LinearLayout middle = new LinearLayout(context);
		middle.setOrientation(LinearLayout.VERTICAL);
		holder.nameView = TextViewFactory.createItemAppNameView();
		middle.addView(holder.nameView);
		// The colour is picked by the style's ordinal, so ProgressColor must list its values in
		// the same order as OfferWallStyle.
		holder.downloadBar = new DownloadBar(context, DownloadBar.ProgressColor.values()[style.ordinal()]);
		middle.addView(holder.downloadBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Width 0 with weight 1 lets the name and bar take whatever width the icon and button
		// leave.
		LinearLayout.LayoutParams middleParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		middleParams.leftMargin = padding;
		row.addView(middle, middleParams);

		holder.actionButton = ButtonFactory.createButton(ButtonFactory.ButtonType.INSTALL, style);
		ResourceHelper.updateOfferWallButton(context, holder.actionButton, style, true);
		holder.actionButton.setOnClickListener(this);
		row.addView(holder.actionButton);

		row.setTag(holder);
		return row;
	}

	@Override
	public void onClick(View v) {
		AppInfo app = (AppInfo) v.getTag();
		// Deleting needs no network. Every other action, installing included, requires a
		// connection, or else shows a toast.
		if (editMode) {
			deleteDownload(app);
		} else if (NetworkChecker.isNetworkAvailable(context)) {
			performAction(app);
		} else {
			Toast.makeText(context, "网络可能有问题,请检查网络", Toast.LENGTH_SHORT).show();
		}
	}

	private void performAction(AppInfo app) {
		switch (app.getAppInstallState()) {
		case APP_DOWNLOADING:
		case APP_DOWNLOAD_WAITING:
			AppDownloadActions.pauseDownload(context, app.getDownloadUrl());
			break;
		case APP_DOWNLOAD_PAUSE:
			AppDownloadActions.resumeDownload(context, app.getDownloadUrl());
			break;
		case APP_DOWNLOADED_NOT_INSTALL:
			// As on the offer wall: the id waits for its install to be rewarded.
			if (!AppDataLoader.isInstallBlocked(context, app.getDownloadUrl())) {
				DownloadQueueManager.refreshInstallState(context, app);
				DownloadListDataManager.getInstance().addInstallableAppId(app.getId());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * A running or paused download is cancelled through the service, whose delete broadcast drops it
	 * from the saved list; any other entry loses its file and leaves the list here.
	 */
	private void deleteDownload(AppInfo app) {
		switch (app.getAppInstallState()) {
		case APP_DOWNLOADING:
		case APP_DOWNLOAD_WAITING:
		case APP_DOWNLOAD_PAUSE:
			AppDownloadActions.cancelDownload(context, app.getDownloadUrl());
			break;
		default:
			FileCleaner.deleteDownloadFile(context, app.getDownloadUrl());
			DownloadListDataManager.getInstance().removeDownloadBean(app);
			DownloadListDataManager.getInstance().save();
			break;
		}
		// AppInfo does not override equals, so this removes the exact object taken from the
		// button's tag.
		groups.get(app.getSort()).remove(app);
		notifyDataSetChanged();
	}
}
