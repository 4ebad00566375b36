package com.jaldalin.other;

import com.jaldalin.webservice.WebServiceListener;

/**
 * Reports a click on an app (2008) and hands its detail to the listener.
 */
public class DetailRequest extends WebServiceTask<AppInfo> {
	private int appId;

	public DetailRequest(int appId, WebServiceListener<AppInfo> listener) {
		super(listener);
		this.appId = appId;
	}

	@Override
	public Object doInBackground(Object... params) {
		return RequestFactory.createClickRequest(appId);
	}

	@Override
	protected void onResult(int code, BaseResponse response) {
		// The reply to this request is a ClickResponse. Its AppInfo goes to the listener whatever
		// the code.
		getListener().onResponse(code, ((ClickResponse) response).getAppInfo());
	}
}
