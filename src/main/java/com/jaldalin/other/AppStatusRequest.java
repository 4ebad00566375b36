package com.jaldalin.other;

import com.jaldalin.broadcastreceiver.PackageChangedBroadcastReceiver;
import com.jaldalin.webservice.WebServiceListener;

/**
 * Reports an app status change as an update request for the app id of its EarnMoneyListener's app.
 */
public class AppStatusRequest extends WebServiceTask<Integer>{

	public AppStatusRequest(WebServiceListener<Integer> listener) {
		super(listener);
	}
	
	@Override
	public Object doInBackground(Object... params) {
		// Assumes the listener is an EarnMoneyListener; any other listener type throws
		// ClassCastException.
		return RequestFactory.createUpdateRequest(((PackageChangedBroadcastReceiver.EarnMoneyListener) listener).downloadBean.getId());
	}
	
	@Override
	protected void onResult(int code, BaseResponse response) {
		// The response body is ignored and the listener always receives 0.
		getListener().onResponse(code, 0);
	}

}
