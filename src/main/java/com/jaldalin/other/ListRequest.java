package com.jaldalin.other;

import android.content.Context;

/**
 * Install check (2003): createListRequest passes the installed app's id as the list type.
 */
public class ListRequest extends UpdateRequest {
	public ListRequest(Context context) {
		super(context);
	}

	public void setListType(int appId) {
		setId(appId);
	}
}
