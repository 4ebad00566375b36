/*
 * Fetches pages of app listings per list type, appends them to DownloadQueueManager's queue for
 * that type, and passes each reply to every listener waiting on that type. A per-type last index,
 * set before the request is sent, stops a second request for a page already asked for. Callers
 * whose request is skipped still get the pending reply, because their listener stays in the list
 * until that reply clears it. A refresh reloads from index 0, keeps only fetched apps not already
 * queued, resets all last indexes and answers the listeners for its type.
 */
package com.jaldalin.other;

import com.jaldalin.DianJinPlatform;
import com.jaldalin.webservice.WebServiceListener;

import java.util.ArrayList;
import java.util.List;

public class AppListDataHandler {
	/**
	 * One past the highest index requested per type; -1 means nothing is requested yet or the
	 * marks were reset.
	 */
	private static int lastIndexOne = -1;
	private static int lastIndexTwo = -1;
	private static int lastIndexZero = -1;
	/**
	 * Waiting callers per type; each reply calls every listener present and then empties the list.
	 */
	public static List<WebServiceListener<AppListResponse>> typeOneListeners = new ArrayList<WebServiceListener<AppListResponse>>();
	public static List<WebServiceListener<AppListResponse>> typeTwoListeners = new ArrayList<WebServiceListener<AppListResponse>>();
	public static List<WebServiceListener<AppListResponse>> otherTypeListeners = new ArrayList<WebServiceListener<AppListResponse>>();
	/**
	 * While true, further refreshes only replace the waiting listener and send no request.
	 */
	private static boolean isRefreshing = false;

	public synchronized static void loadAppList(final int startIndex,
			final int pageSize, final int listType,
			WebServiceListener<AppListResponse> listener) {

		if (listType == 1) {
			typeOneListeners.add(listener);
		} else if (listType == 2) {
			typeTwoListeners.add(listener);
		} else {
			otherTypeListeners.add(listener);
		}

		Logger.info("AppListDataHandler", "startIndex=" + startIndex
				+ "---getLastIndex=" + getLastIndex(listType) + "---listType---"
				+ listType);
		// Example with pageSize 10: a first call at start 0 finds -1, sets 10 and sends. A repeat
		// at start 0 finds 10 and only waits. Start 10 is sent and sets 20. Types other than 0, 1
		// and 2 read -1 and store nothing, so every call for them sends.
		if (startIndex >= getLastIndex(listType)) {
			setLastIndex(listType, startIndex + pageSize); // 在请求完城之前，设置这个就是为了不让同一界面尽快重复发送获取本页的申请。
			RequestHelper.execute(new AppListTask(
					listType, startIndex, pageSize,
					new WebServiceListener<AppListResponse>() {
						@Override
						public void onResponse(int errorCode, AppListResponse response) {
							if (errorCode == 0) {
								List<AppInfo> apps = response.getApps();
								appendApps(listType, apps, false);
								DownloadQueueManager.setLimit(listType, response.getCount());
								DownloadQueueManager.refreshAllInstallStates(DianJinPlatform.sContext);
							} else {
								// A failure clears the marks for all three types, so the next load
								// asks for its page again.
								resetLastIndexes();
							}
							List<WebServiceListener<AppListResponse>> listeners = getListeners(listType);
							for (WebServiceListener<AppListResponse> listener : listeners) {
								listener.onResponse(errorCode, response);
							}
							getListeners(listType).clear();// 刷新完，就清空该 list.
						}
					}));
		} else {
			Logger.info("getAppList NO NEED request");
		}
	}

	public static List<WebServiceListener<AppListResponse>> getListeners(int listType) {
		List<WebServiceListener<AppListResponse>> listeners;
		if (listType == 1) {
			listeners = typeOneListeners;
		} else if(listType == 2){
			listeners = typeTwoListeners;
		}else{
			listeners = otherTypeListeners;
		}
		return listeners;
	}

	/**
	 * 
	 * @param pageSize 每页获取的广告个数
	 * @param listType 广告 所在页面类型
	 * @param listener 监听请求广告数据回调
	 */
	public static void refreshAppList(final int pageSize, final int listType, WebServiceListener<AppListResponse> listener) {
		Logger.info("refreshList");

		// Clearing first means a refresh answers only its own caller; listeners left by pending
		// page loads of this type are dropped.
		getListeners(listType).clear();
		getListeners(listType).add(listener);

		if (!isRefreshing) {
			final int startIndex = 0;
			isRefreshing = true;
			RequestHelper.execute(new AppListTask(
					listType, startIndex, pageSize, new WebServiceListener<AppListResponse>() {
						@Override
						public void onResponse(int errorCode, AppListResponse response) {
							Logger.info("refreshList onResponse code=" + errorCode);

							if (errorCode == 0) {
								resetLastIndexes();
								List<AppInfo> apps = response.getApps();
								appendApps(listType, apps, true);
								// Here the limit is the number of apps received, whereas page
								// loads store the server's total count.
								DownloadQueueManager.setLimit(listType, apps.size());
								DownloadQueueManager.refreshAllInstallStates(DianJinPlatform.sContext);

							}

							List<WebServiceListener<AppListResponse>> listeners = getListeners(listType);
							for (WebServiceListener<AppListResponse> listener : listeners) {

								listener.onResponse(errorCode, response);
							}
							isRefreshing = false;
							getListeners(listType).clear();

						}
					}));
		}

	}

	public static boolean isActivated(AppInfo info) {
		// An activation time of 0 counts as not activated.
		return info.getActivationTime() != 0;
	}

	/**
	 * 将app列表根据类型加入相应的队列。
	 * 
	 * @param listType
	 *            数据列表类型
	 * @param apps
	 *            app列表
	 * @param isRefresh
	 *            是否是刷新
	 */
	public static void appendApps(int listType, List<AppInfo> apps,
			boolean isRefresh) {
		if (isRefresh) {
			// Example: old [A, B] with fetched [B, C] becomes [A, B, B, C], then removing every A
			// and B leaves [C]. The same list object is changed in place, so adapters built over
			// it see the result.
			List<AppInfo> oldQueue = DownloadQueueManager.getQueue(listType);
			List<AppInfo> oldQueueCopy = new ArrayList<AppInfo>();
			oldQueueCopy.addAll(oldQueue); // 刷新旧队列之前，复制一份。
			oldQueue.addAll(apps); // 将新的下载请求队列加入旧队列。
			oldQueue.removeAll(oldQueueCopy); // 从旧列表中，删除原来就存在的下载请求。
		} else {
			DownloadQueueManager.getQueue(listType).addAll(apps);
		}

	}

	private static int getLastIndex(int listType) {
		// Types other than 0, 1 and 2 always read -1.
		int lastIndex = -1;
		if (listType == 1) {
			lastIndex = lastIndexOne;
		} else if (listType == 2){
			lastIndex = lastIndexTwo;
		}else if(listType == 0){
			lastIndex = lastIndexZero;
		}
		return lastIndex;
	}

	private static void setLastIndex(int listType, int lastIndex) {
		if (listType == 1) {
			lastIndexOne = lastIndex;
		} else if(listType == 2){
			lastIndexTwo = lastIndex;
		}else if(listType == 0){
			lastIndexZero = lastIndex;
		}
	}

	private static void resetLastIndexes() {
		lastIndexOne = -1;
		lastIndexTwo = -1;
		lastIndexZero = -1;
	}

}
