package com.jaldalin.other;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request about one app, named by its app id.
 */
public class UpdateRequest extends BaseRequest {
	private int id;

	public UpdateRequest(Context context) {
		super(context);
	}

	public void setId(int id) {
		this.id = id;
	}

	@Override
	protected void buildParams(JSONObject params) throws JSONException {
		// An id never set is sent as 0.
		params.put("app_id", id);
	}
}
