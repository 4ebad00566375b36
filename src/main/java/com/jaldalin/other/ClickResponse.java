/*
 * Reads a click-report reply into a new AppInfo that holds only icon, update time, description and
 * screenshots. Other AppInfo fields keep their defaults.
 */
package com.jaldalin.other;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply to a click report (2008): the app's detail (icon, update time, description, screenshots).
 */
public class ClickResponse extends BaseResponse {
	private AppInfo appInfo = new AppInfo();

	@Override
	void parse(String data) {
		try {
			// optString and optLong yield empty text and 0 for missing fields. A missing
			// "screenshots" array throws instead, so the catch keeps the fields already set and
			// leaves the default empty screenshot list.
			JSONObject body = new JSONObject(data);
			appInfo.setIconUrl(body.optString("app_icon"));
			appInfo.setUpdateTime(DensityUtils.formatTime(body.optLong("app_time")));
			appInfo.setDesc(body.optString("app_desc"));
			JSONArray shots = body.getJSONArray("screenshots");
			List<String> urls = new ArrayList<String>();
			for (int i = 0; i < shots.length(); i++) {
				urls.add(shots.getString(i));
			}
			appInfo.setScreenshotsUrl(urls);
		} catch (JSONException e) {
			Logger.warn("ClickResponse", "bad reply: " + e);
		}
	}

	public AppInfo getAppInfo() {
		return appInfo;
	}
}
