/*
 * Receives download-status broadcasts, brings the matching AppInfo records in
 * DownloadListDataManager up to date, and refreshes the views that registered for updates. Each
 * view is registered through registerView, which attaches a ViewDownloadTag holding a url and a
 * parent name. onReceive stores the Context and passes the intent to handleIntent, which chooses
 * an onTask* handler by the "type" extra. Progress events go only to progress bars whose tag url
 * matches. State changes save the data and call notifyViews, which refreshes list adapters or
 * rebinds ActionBar and BannerView. The context field is set only in onReceive, so handlers that
 * use it need a broadcast to have arrived first.
 */
package com.jaldalin.appdownload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.jaldalin.activity.ActionBar;
import com.jaldalin.activity.BannerView;
import com.jaldalin.activity.DownloadBar;
import com.jaldalin.other.AppDataLoader;
import com.jaldalin.other.AppInfo;
import com.jaldalin.other.DownloadListDataManager;
import com.jaldalin.other.DownloadQueueManager;
import com.jaldalin.other.DownloadStates.AppInstallState;
import com.jaldalin.other.Logger;
import com.jaldalin.other.ViewDownloadTag;
import com.jaldalin.ui.widget.CustomProgressBar;
import com.jaldalin.ui.widget.xlist.XListView;

import java.util.ArrayList;

/**
 * 下载管理 接收广播 and 更新相关自定义下载View</br>
 */
public class DownloadReceiver extends BroadcastReceiver {

	/**
	 * Action that handleIntent requires; broadcasts with any other action are ignored.
	 */
	public static String ACTION_DOWNLOAD_HANDLE = "com.jaldalin.appdownload.DownloadHandleRecevier";

	/**
	 * Created lazily in getInstance; with the private constructor, every caller shares this
	 * receiver and its observer list.
	 */
	private static DownloadReceiver instance;
	private Context context;
	/**
	 * Views to refresh. The loops below read each view's tag as a ViewDownloadTag, so a view
	 * should enter only through registerView.
	 */
	private ArrayList<View> observedViews;// 观察者

	private static boolean enabled;
	private boolean waiting = false;

	/**
	 * Synchronized so that concurrent first calls still create a single instance.
	 */
	public synchronized static DownloadReceiver getInstance() {
		if (instance == null)
			instance = new DownloadReceiver();

		return instance;
	}

	private DownloadReceiver() {
		observedViews = new ArrayList<>();
	}

	public void setEnabled(boolean enable) {
		enabled = enable;
	}

	public void setWaiting(boolean waiting) {
		this.waiting = waiting;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Kept for later calls that need a Context (refreshAllInstallStates, the toast,
		// onDownloadFinished); it is the one from the latest broadcast.
		this.context = context;
		handleIntent(context, intent);
	}

	/**
	 * 注册需要更新的view。<br/>
	 * 包括ExpandableListView，ListView，ActionBar，BannerView
	 * 
	 * @param url
	 *            注册的url
	 */
	public void registerView(View view, String url, String parentName) {
		Logger.debug("registerView", "registerView方法执行了-----" + view.getClass().getSimpleName()
				+ "-----url" + url
				+ "-----parentName=" + parentName
				+ "---view.hashcode=" + view.hashCode());
		if (null != view) {

			// A view that is already registered keeps its old tag, so a repeated call does not
			// change its url or parent name.
			if (!observedViews.contains(view)) {
				ViewDownloadTag viewTag = new ViewDownloadTag();
				// An empty url is not stored, so the tag keeps its default url.
				if (!TextUtils.isEmpty(url)) {
					viewTag.setUrl(url);
				}
				viewTag.setParentName(parentName);
				view.setTag(viewTag);
				Logger.info("registerView", "mObseverViews.add View" + view.hashCode());
				observedViews.add(view);
				Logger.info("registerView", "mObseverViews.size" + observedViews.size());
			} else {
				Logger.info("registerView", "mObseverViews.contains View" + view.hashCode());
			}
			Logger.debug("DownloadReceiver", "registerView循环开始---mObseverViews.size="+ observedViews.size());
			// Debug dump of every observer; it has no effect on state.
			for (View observedView : observedViews) {
				ViewDownloadTag tag = (ViewDownloadTag) observedView.getTag();
				Logger.debug("DownloadReceiver", "registerView方法中的遍历---url=" + tag.getUrl() + "----parent=" + tag.getParentName()
						+ "-----view1.getClass().getSimpleName()=" + observedView.getClass().getSimpleName()
						+ "-----view1.hashcode=" + observedView.hashCode());
			}
		} else {
			throw new NullPointerException("view is " + view);
		}
	}

	/**
	 * Removes views whose tag parent equals parent, and also every view registered with a null
	 * parent. Matches are collected first and removed afterwards, because removing during the
	 * for-each loop would throw ConcurrentModificationException.
	 */
	public void removeViewsByParent(String parent) {
		ArrayList<View> viewClears = new ArrayList<View>();
		for (View view : observedViews) {
			ViewDownloadTag tag = (ViewDownloadTag) view.getTag();
			String parentTag = tag.getParentName();
			if (parentTag != null) {
				if (parentTag.equals(parent)) {
					viewClears.add(view);
				}
			} else {
				viewClears.add(view);
			}
		}

		observedViews.removeAll(viewClears);
	}

	/**
	 * 对不同类型的view进行notify
	 */
	private void notifyViews() {
		// ExpandableListView is a subclass of ListView, so it must be tested first; otherwise the
		// ListView branch would take it and cast its wrapped adapter to BaseAdapter.
		for (View view : observedViews) {
			if (view instanceof ExpandableListView) {
				BaseExpandableListAdapter exAdapter = (BaseExpandableListAdapter) ((ExpandableListView) view).getExpandableListAdapter();
				if (exAdapter != null) {
					exAdapter.notifyDataSetChanged();
				}
			}else if (view instanceof ListView) {
				// Pull-to-refresh on an XListView is turned off while any app is downloading and
				// turned back on when none is.
				if (view instanceof XListView) {
					Logger.debug("nodifyListShowView", "nodifyListShowView方法下面的XXlistview");
					((XListView) view).setPullRefreshEnable(!DownloadListDataManager.getInstance().isAppDownloading());
				}
				ListAdapter adapter = ((ListView) view).getAdapter();
				if (adapter != null) {
					// A list with header or footer views wraps its adapter, so the wrapper is
					// unwrapped to reach the BaseAdapter that holds the data.
					if( adapter instanceof HeaderViewListAdapter){
		                adapter =  ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		            }
					((BaseAdapter) adapter).notifyDataSetChanged();
				}
			}else if(view instanceof ActionBar){
				// Install states are refreshed before the lookup so that the ActionBar binds the
				// current state. ActionBar looks up the download bean, while BannerView looks up
				// the application bean.
				DownloadQueueManager.refreshAllInstallStates(context);
				AppInfo appInfo = DownloadQueueManager.findDownloadBean(((ViewDownloadTag) view.getTag()).getUrl());
				// No bean for the tag's url: this view is skipped and the loop goes on.
				if(appInfo == null) continue;
				((ActionBar)view).bindState(appInfo);
			}else if (view instanceof BannerView) {
				BannerView bannerView = (BannerView)view;
				DownloadQueueManager.refreshAllInstallStates(context);
				AppInfo appInfo = DownloadQueueManager.findApplicationBean(((ViewDownloadTag) view.getTag()).getUrl());
				if(appInfo == null) continue;
				Logger.debug("DownloadReceiver", "notifyListShowView下的BannerView");
				bannerView.setupDownloadInfo(appInfo);
			}
		}
	}

	/**
	 * Removing a view that was never registered changes nothing.
	 */
	public void unregisterView(View view) {

		Logger.debug("registerView", "unregisterView--view.hashcode=" + view.hashCode());
		observedViews.remove(view);
	}

	/**
	 * 用于下载进度更新
	 */
	private void showDownloadProgress(String url, float progress) {

		for (View view : observedViews) {
			ViewDownloadTag tag = (ViewDownloadTag) view.getTag();
			String downloadurl = tag.getUrl();
			Logger.debug("DownloadReceiver", "遍历mObseverViews-----downloadurl=" + downloadurl
					+ "---view.class="+ view.getClass().getName()
					+ "---view.hashcode="+ view.hashCode());
			// Only DownloadBar or CustomProgressBar views whose tag url equals url are updated.
			// For example, two bars for url A and one for url B: a progress event for A updates
			// only the two A bars.
			if(view instanceof DownloadBar && downloadurl.equals(url)){
				Logger.debug("DownloadReceiver", "showDownloadProgress-----downloadurl="
						+ downloadurl
						+ "---view.hashcode="+ view.hashCode());
				((DownloadBar) view).setProgress(progress);
			}else if(view instanceof CustomProgressBar && downloadurl.equals(url)){
				((CustomProgressBar)view).setProgress(progress);
			}
		}

	}

	/**
	 * Same path as onTaskContinue: both go through queueTask with the waiting flag from the
	 * broadcast.
	 */
	public void onTaskAdded(String url, boolean isWaiting) {
		Logger.debug("DownloadReceiver", "DownloadReceiver.onTaskAdded called.");
		Logger.debug("onTask", "onTaskAdded--- url=" + url);
		queueTask(url, isWaiting);
	}

	public void onTaskCompleted(String url, long filesize) {
		AppInfo downloadBean = DownloadListDataManager.getInstance()
				.getDownloadBeanByUrl(url);
		// The state guard makes a repeated completion for the same url a no-op, so ids are not
		// moved twice and onDownloadFinished runs once.
		if (downloadBean != null && downloadBean.getAppInstallState() != AppInstallState.APP_DOWNLOADED_NOT_INSTALL) { 
			Logger.debug("onTask", "onTaskCompleted---downloadBean.name="+ downloadBean.getName());
			downloadBean.setAppInstallState(AppInstallState.APP_DOWNLOADED_NOT_INSTALL);
			downloadBean.setProgress(100);
			DownloadListDataManager.getInstance().removeDownloadingAppId(downloadBean.getId());//将应用的id从正在下载中列表中移除
			DownloadListDataManager.getInstance().addInstallableAppId(downloadBean.getId());//将应用的id添加到没安装的列表中
			DownloadListDataManager.getInstance().save();//保存以上数据

			// Views are refreshed before onDownloadFinished, so they show the downloaded state
			// first.
			notifyViews();
			AppDataLoader.onDownloadFinished(this.context, url);
		}
	}

	/**
	 * Progress arrives as text and is parsed, e.g. "42.5" becomes 42.5f on the bean and on the
	 * bars. The bars are updated even when no bean exists. A null or non-numeric string throws
	 * from Float.parseFloat.
	 */
	public void onTaskProgress(String url, String progress) {
		AppInfo downloadBean = DownloadListDataManager.getInstance().getDownloadBeanByUrl(url);
		if (downloadBean != null) {
			downloadBean.setProgress(Float.parseFloat(progress));
			Logger.debug("onTask", "onTaskProgress--- downloadBean="+ downloadBean.getName());
		}
		showDownloadProgress(url, Float.parseFloat(progress));
	}

	/**
	 * The paused bean keeps its id in the data lists except the downloading list, and its progress
	 * is stored, so the saved data reflects the pause.
	 */
	public void onTaskPause(String url, String progress) {
		Logger.debug("onTask", "onTaskPause--- url="+url);
		AppInfo bean = DownloadListDataManager.getInstance().getDownloadBeanByUrl(url);
		if (bean != null) {
			Logger.debug("onTask", "onTaskPause--- bean.name="+bean.getName());
			bean.setAppInstallState(AppInstallState.APP_DOWNLOAD_PAUSE);
			bean.setProgress(Float.parseFloat(progress));
			DownloadListDataManager.getInstance().removeDownloadingAppId(bean.getId());
			DownloadListDataManager.getInstance().save();
		}

		DownloadQueueManager.refreshAllInstallStates(context);
		notifyViews();
	}

	public void onTaskContinue(String url, boolean isWaiting) {
		queueTask(url, isWaiting);
		Logger.debug("onTask", "onTaskContinue--- url="+url);
	}

	public void onTaskError(String url, int errorCode) {
		// Error code 1 alone shows the storage-full toast; every error then pauses the app at its
		// progress, as onTaskPause does, so that resuming tries again from the bytes on disk.
		if (errorCode == 1) {
			Toast.makeText(context, "存储空间容量已满", Toast.LENGTH_SHORT).show();
		}

		// Unlike a pause, an error also removes the id from the installable list, and the stored
		// progress is left unchanged.
		AppInfo bean = DownloadListDataManager.getInstance().getDownloadBeanByUrl(url);
		if (bean != null) {
			Logger.debug("onTask", "onError--- bean.name="+bean.getName());
			DownloadListDataManager.getInstance().removeDownloadingAppId(bean.getId());
			DownloadListDataManager.getInstance().removeInstallableAppId(bean.getId());
			bean.setAppInstallState(AppInstallState.APP_DOWNLOAD_PAUSE);
			DownloadListDataManager.getInstance().save();
		}
		DownloadQueueManager.refreshAllInstallStates(context);
		notifyViews();
	}

	/**
	 * Resets the bean to not installed at progress 0 and removes it from the download list before
	 * saving.
	 */
	public void onTaskDelete(String url) {
		AppInfo bean = DownloadListDataManager.getInstance().getDownloadBeanByUrl(url);
		if (bean != null) {
			Logger.debug("onTask", "onTaskDelete--- bean.name="+bean.getName());
			bean.setAppInstallState(AppInstallState.APP_NOT_INSTALLED);
			bean.setProgress(0);
			DownloadListDataManager.getInstance().removeDownloadBean(bean);			
			DownloadListDataManager.getInstance().save();
		}
		DownloadQueueManager.refreshAllInstallStates(context);
		notifyViews();
	}

	/**
	 * Marks the app downloaded in the same way as onTaskCompleted, but without its state guard,
	 * and it refreshes views even when no bean is found.
	 */
	public void onFileExists(String url) {
		AppInfo bean = DownloadListDataManager.getInstance().getDownloadBeanByUrl(url);
		if (bean != null) {
			Logger.debug("onTask", "onFileExists--- bean.name="+bean.getName());
			bean.setAppInstallState(AppInstallState.APP_DOWNLOADED_NOT_INSTALL);
			bean.setProgress(100);
			DownloadListDataManager.getInstance().removeDownloadingAppId(bean.getId());//将应用的id从正在下载中列表中移除
			DownloadListDataManager.getInstance().addInstallableAppId(bean.getId());//将应用的id添加到没安装的列表中
			DownloadListDataManager.getInstance().save();//保存以上数据
			AppDataLoader.onDownloadFinished(context, url);
		}
		notifyViews();
	}

	private void handleIntent(Context context, Intent intent) {

		if (intent == null || !intent.getAction().equals(ACTION_DOWNLOAD_HANDLE))
			return;

		String url = intent.getStringExtra("file_url");
		if (!TextUtils.isEmpty(url)) {
			// A missing type reads as -1 and falls to the default case, which ignores the
			// broadcast, as it does any unlisted type.
			int type = intent.getIntExtra("type", -1);
			switch (type) {
			case 0:
				onTaskProgress(url, intent.getStringExtra("progress_progress"));
				break;
			case 1:
				// A missing file_size reads as 0.
				long filesize = intent.getLongExtra("file_size", 0);
				onTaskCompleted(url, filesize);
				break;
			case 3:
				onTaskPause(url, intent.getStringExtra("progress_progress"));
				break;
			case 4:
				onTaskDelete(url);
				break;
			case 5:
				onTaskContinue(url, intent.getBooleanExtra("is_waiting", false));
				break;
			case 6:
				onTaskAdded(url, intent.getBooleanExtra("is_waiting", false));
				break;
			case 99:
				// A missing error_code reads as 3, which goes to onTaskError.
				int errorCode = intent.getIntExtra("error_code", 3);
				// 错误码4表示文件已存在
				if(errorCode == 4){
					onFileExists(url);
				} else {
					onTaskError(url, errorCode);
				}
				Logger.info("DownloadReceiver", "Types is ERROR CODE is:" + errorCode);
				break;
			default:
				break;
			}

		} else {
			Logger.info("DownloadReceiver", "url is null while hanldeIntent.");
		}
	}

	/**
	 * Both lookups are queued for the same url; either may return null, which addToQueue ignores.
	 * Views are refreshed once, after both.
	 */
	private void queueTask(String url, boolean isWaiting) {
		AppInfo applicationBean = DownloadQueueManager.findApplicationBean(url);
		addToQueue(applicationBean, isWaiting);
		AppInfo downloadBean = DownloadQueueManager.findDownloadBean(url);
		addToQueue(downloadBean, isWaiting);

		notifyViews();
	}

	/******************************************* 把appbean放入下载队列 ***************************************************************************/

	/** 若isWaiting=false,将APP_DOWNLOADING添加到下载列表中，isWaiting=true, 将APP_DOWNLOAD_WAITING 添加到下载列表中 */
	private void addToQueue(AppInfo appBean, boolean isWaiting) {
		if (appBean != null) {
			// The id joins the downloading list whether or not the task waits; only the install
			// state differs.
			DownloadListDataManager.getInstance().addDownloadingAppId(appBean.getId());
			if (!isWaiting) {
				appBean.setAppInstallState(AppInstallState.APP_DOWNLOADING);
				DownloadListDataManager.getInstance().addDownloadBean(appBean);
			} else {
				appBean.setAppInstallState(AppInstallState.APP_DOWNLOAD_WAITING);
				DownloadListDataManager.getInstance().addDownloadBean(appBean);
			}
		}
	}
}
