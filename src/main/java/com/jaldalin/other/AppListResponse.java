/*
 * Parses the JSON body of an app-list reply into AppInfo objects and exposes them with the
 * server's total count. parse reads the top-level count and list_type, then builds each AppInfo
 * from its list entry through parseApp. It stamps a sort value derived from list_type on each app
 * and checks with AppDataLoader whether the package is installed on this device. The apps list is
 * then filled with uninstalled apps first and installed ones after, each group in server order.
 */
package com.jaldalin.other;

import com.jaldalin.DianJinPlatform;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用类型查询，command = 2002
 * 
 */
public class AppListResponse extends BaseResponse {

	/**
	 * Total reported by the server in "count"; it can differ from apps.size(), which holds only
	 * the entries in this page's "list".
	 */
	private int count;
	/**
	 * Created once in the constructor and only appended to by parse, so a second parse call on the
	 * same object adds to the apps already held.
	 */
	private List<AppInfo> apps;

	public AppListResponse() {
		apps = new ArrayList<AppInfo>();
	}

	public int getCount() {
		return count;
	}

	@Override
	void parse(String data) {
		try {
			JSONObject body = new JSONObject(data);
			// getInt throws if "count" is missing, which lands in the catch below and leaves apps
			// empty.
			count = body.getInt("count");
			
			// optInt gives 0 when "list_type" is absent, so neither sort branch below runs.
			int type = body.optInt("list_type");
			JSONArray list = body.optJSONArray("list");
			int len = list.length();
			
			// Two buckets so the final order can be rebuilt. Because apps is only touched after
			// the loop, a JSONException on any entry leaves apps unchanged.
			List<AppInfo> installedAppList = new ArrayList<AppInfo>();
			List<AppInfo> unInstalledAppList = new ArrayList<AppInfo>();
			
			for (int i = 0; i < len; i++) {
				AppInfo appInfo = new AppInfo();
				parseApp(appInfo, list.getJSONObject(i));
				
				// list_type 1 maps to sort 0 and list_type 2 to sort 1; any other type leaves the
				// AppInfo's default sort value.
				if(type == 1){
					appInfo.setSort(0);
				}else if(type == 2){
					appInfo.setSort(1);
				}
				
				// Reads DianJinPlatform.sContext, so the platform context must be set before a
				// response is parsed.
				boolean isInstalled = AppDataLoader.isAppInstalled(DianJinPlatform.sContext, appInfo.getPackageName());
				if (!isInstalled) {
					unInstalledAppList.add(appInfo);
				} else {
					installedAppList.add(appInfo);
				}
			}

			//返回的列表排序为“未安装在前，已安装在后”
			apps.addAll(unInstalledAppList);
			// Example: server order A(installed), B, C(installed), D gives apps = B, D, A, C.
			apps.addAll(installedAppList);
			
			Logger.log("parseData finish");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Missing fields fall back to the opt* defaults: "" for strings, 0 for ints and longs, NaN for
	 * app_money. Note that app_key becomes the package name and app_package the download URL.
	 */
	private void parseApp(AppInfo appInfo,JSONObject obj){
		appInfo.setId(obj.optInt("app_id"));
		appInfo.setPackageName(obj.optString("app_key"));
		// trim removes surrounding whitespace from the display name only; the other strings are
		// stored as sent.
		appInfo.setName(obj.optString("app_name").trim());
		appInfo.setVersion(obj.optString("app_version"));
		appInfo.setUpdateTime(DensityUtils.formatTime(obj.optLong("app_time")));
		appInfo.setDesc(obj.optString("app_desc"));
		appInfo.setDetail(obj.optString("app_detail"));
		appInfo.setDownloadUrl(obj.optString("app_package"));
		appInfo.setIconUrl(obj.optString("app_icon"));
		appInfo.setSize(obj.optInt("app_size"));
		appInfo.setMoneyName(obj.optString("dev_money_name"));
		appInfo.setMoneyUnit(obj.optString("dev_money_unit"));
		appInfo.setOperate(obj.optString("operate"));
		appInfo.setMoney((float) obj.optDouble("app_money"));
		appInfo.setGrade(obj.optInt("app_grade"));
	}
	
	public List<AppInfo> getApps() {
		return apps;
	}

}
