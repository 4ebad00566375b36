/*
 * Carries the list type, start index and page length of an app-list request and writes them into
 * its JSON parameters as "list_type", "start" and "len"; a setter never called leaves 0.
 */
package com.jaldalin.other;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class AppListRequest extends BaseRequest {

	private int listType;
	private int start;
	private int length;

	public AppListRequest(Context context) {
		super(context);
	}

	@Override
	protected void buildParams(JSONObject params) throws JSONException {
		params.put("list_type", listType);
		params.put("start", start);
		params.put("len", length);
	}

	public void setListType(int listType) {
		this.listType = listType;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public void setLength(int length) {
		this.length = length;
	}

}
