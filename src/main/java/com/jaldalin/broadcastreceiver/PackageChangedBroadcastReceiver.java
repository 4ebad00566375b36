/*
 * Reacts to an installed-package broadcast by finding the new package's launcher activity and
 * matching the package to an entry in the download list. If that entry was marked installable when
 * its installer started, a two-step server check runs: a package status request, then, on success,
 * an app status request. The answer to the second request records the activation time, reports a
 * result code to the static listener and may launch the app. Entries still in the
 * downloaded-not-installed state are then dropped from the list and their installer file is
 * deleted. The result codes 7, 8 and 9 reach the listener only through the two nested response
 * listeners.
 */
package com.jaldalin.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.jaldalin.listener.AppActivatedListener;
import com.jaldalin.other.AppInfo;
import com.jaldalin.other.AppStatusRequest;
import com.jaldalin.other.AppDataLoader;
import com.jaldalin.other.DownloadListDataManager;
import com.jaldalin.other.DownloadStates;
import com.jaldalin.other.FileCleaner;
import com.jaldalin.other.Logger;
import com.jaldalin.other.PackageStatusRequest;
import com.jaldalin.other.RequestHelper;
import com.jaldalin.webservice.WebServiceListener;

import java.util.List;

/**
 * 监听新增应用广播的接收器
 * 1.对新增应用的激活情况向服务端进行核实,核实成功后自动打开该应用
 */
public class PackageChangedBroadcastReceiver extends BroadcastReceiver {

    /**
     * Static, so the one listener set by setAppActivatedListener is shared by every receiver
     * instance the system creates; while it is null, results are not reported.
     */
    private static AppActivatedListener activatedListener;

	@Override
	public void onReceive(Context context, Intent intent) {
		// 获取新增应用的包名
		Uri data = intent.getData();
		// The package name is the scheme-specific part of the broadcast's data URI, so
		// package:com.example.app gives com.example.app.
		String packageName = data.getSchemeSpecificPart();
		// 验证该应用的激活
		handlePackageAdded(context, packageName);
	}
	
	/**
	 * 设置应用激活结果的监听器
	 * 
	 * @param listener
	 *            激活结果监听器
	 */
	public static void setAppActivatedListener(AppActivatedListener listener) {
		activatedListener = listener;
	}
	
	/**
	 * 与服务端核实新增应用以便获取积分
	 * 
	 * @param context
	 *            上下文
	 * @param packagename
	 *            应用包名
	 */
	public void handlePackageAdded(Context context, String packagename) {
		Logger.info("PackagedChangedBroadcastReceiver", "runApplication执行--packagename="
				+ packagename + "----");
		PackageManager packageManager = context.getPackageManager();
		try {
			// 查询所有带启动入口的程序
			Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			// Only packages with a launcher activity can match, because launchApp later needs the
			// activity's class name; a package without one is left untouched.
			List<ResolveInfo> appList = packageManager.queryIntentActivities(
					mainIntent, 0);

			// A package with several launcher activities matches once per activity, and each match
			// repeats the steps below with its own class name. The installable mark is cleared on
			// the first pass, so later passes do not queue the server check again.
			for (ResolveInfo resolveInfo : appList) {
				String activityPackageName = resolveInfo.activityInfo.applicationInfo.packageName;
				if (packagename.equals(activityPackageName)) {
					String className = resolveInfo.activityInfo.name;

					AppInfo downloadBean = DownloadListDataManager
							.getInstance().getDownloadBeanByPackageName(
									packagename);
					if (downloadBean != null) {
						// The server check runs only for ids marked installable when the adapter
						// started the installer, so packages installed some other way are not
						// checked. The mark is cleared right after the request is queued, so later
						// broadcasts for the same package skip it.
						if(DownloadListDataManager.getInstance()
								.isAppInstallable(downloadBean.getId())) {
							earnMoney(context, packagename, className,
									downloadBean);
							DownloadListDataManager.getInstance()
								.removeInstallableAppId(downloadBean.getId());
						}
						// Cleanup runs after the request is queued. The listeners hold their own
						// reference to the same AppInfo, so removing it from the list does not
						// stop them from setting its activation time.
						if (downloadBean.getAppInstallState() == DownloadStates.AppInstallState.APP_DOWNLOADED_NOT_INSTALL) {
							// 从下载列表中删除该应用并删除安装文件
							DownloadListDataManager.getInstance()
									.removeDownloadBean(downloadBean);
							DownloadListDataManager.getInstance().save();
							FileCleaner.deleteDownloadFile(context,
									downloadBean.getDownloadUrl());
						}
					}
				}
			}
		} catch (Exception e) {
			// An exception in the lookup, check or cleanup is logged here rather than thrown out
			// of the receiver.
			Logger.error("PackagedChangedBroadcastReceiver", "自动打开失败");
		}
	}

	/**
	 * 向服务端核实应用的安装状态
	 * 
	 * @param context
	 *            上下文
	 * @param packagename
	 *            应用包名
	 * @param className
	 *            应用主活动类
	 * @param downloadBean
	 *            通过服务获得的应用详情
	 */
	private void earnMoney(Context context, String packagename,
			String className, AppInfo downloadBean) {
		Logger.debug("PackagedChangedBroadcastReceiver",
				"earnMMoney方法执行");
		InstallCompleteListener listener = new InstallCompleteListener(context,
				packagename, className, downloadBean);
		// This only queues the first request; its answer arrives in InstallCompleteListener, which
		// chains the second request.
		RequestHelper.execute(new PackageStatusRequest(listener));
	}

	/**
	 * 启动指定应用
	 * 
	 * @param packagename
	 * @param className
	 */
	private void launchApp(Context context, String packagename, String className) {

		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		ComponentName cn = new ComponentName(packagename, className);
		mainIntent.setComponent(cn);
		// FLAG_ACTIVITY_NEW_TASK is needed because the context comes from the receiver, not from
		// an activity, so the started app must get its own task.
		mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(mainIntent);
	}
	
	
	/**
	 * Handles the second server answer. Code 0 records the activation time, reports 7 and launches
	 * the app; 4000 records the time and reports 9 without launching; 4004 and 4001 report 8; any
	 * other code does nothing.
	 */
	public class EarnMoneyListener extends WebServiceListener<Integer> {
		
		public AppInfo downloadBean;
		String packageName, className;
		private Context context;

		public EarnMoneyListener(Context context,
				String packagename, String className, AppInfo downloadBean) {
			super();
			this.context = context;
			packageName = packagename;
			this.className = className;
			this.downloadBean = downloadBean;

		}

		@Override
		public void onResponse(int responseCode, Integer result) {
			Logger.info("PackagedChangedBroadcastReceiver",
					"EarnMoneyServiceListener#onResponse called,response code:"
							+ responseCode);
			switch (responseCode) {
			case 0:
			{
				// The activation time is read back from AppDataLoader for the package and stored
				// on the shared AppInfo.
				long activateTime = AppDataLoader.getActivationTime(context,
						packageName);
				downloadBean
						.setActivationTime(activateTime);
				if(activatedListener != null) {
					activatedListener.onAppActivatedResponse(7);
				}
				
				launchApp(context, packageName, className);
				break;
			}
			case 4004:
				if(activatedListener != null) {
					activatedListener.onAppActivatedResponse(8);
				}
				break;
				
			case 4000:
			{
				long activateTime = AppDataLoader.getActivationTime(context,
						packageName);
				downloadBean
						.setActivationTime(activateTime);
				if(activatedListener != null) {
					activatedListener.onAppActivatedResponse(9);
				}
			}
				break;
			case 4001:
				if(activatedListener != null) {
					activatedListener.onAppActivatedResponse(8);
				}
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Handles the first server answer. Only code 0 moves on, by sending an AppStatusRequest with
	 * an EarnMoneyListener built from the same package, class and AppInfo; every other code,
	 * including 3000 and 3001, reports 8.
	 */
	public class InstallCompleteListener extends WebServiceListener<Integer> {
		public AppInfo downloadBean;
		String packageName, className;
		private Context context;

		public InstallCompleteListener(Context context,
				String packagename, String className, AppInfo downloadBean) {
			super();
			this.context = context;
			packageName = packagename;
			this.className = className;
			this.downloadBean = downloadBean;

		}

		@Override
		public void onResponse(int responseCode, Integer result) {
			Logger.info("PackagedChangedBroadcastReceiver",
					"InstallCompleteListener#onResponse called,response code is:" + responseCode);
			switch (responseCode) {
			case 0:
				{
					EarnMoneyListener listener = new EarnMoneyListener(context,
							packageName, className, this.downloadBean);

					RequestHelper.execute(new AppStatusRequest(listener));
					break;
				}
			case 3000:
				if(activatedListener != null) {
					activatedListener.onAppActivatedResponse(8);
				}
				break;
			case 3001:
				if(activatedListener != null) {
					activatedListener.onAppActivatedResponse(8);
				}
				break;
			default:
				if(activatedListener != null) {
					activatedListener.onAppActivatedResponse(8);
				}
				break;
			}

		}

	}
}
