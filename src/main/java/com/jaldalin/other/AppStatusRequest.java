package com.jaldalin.other;

import com.jaldalin.broadcastreceiver.PackageChangedBroadcastReceiver;
import com.jaldalin.webservice.WebServiceListener;

/**
 * Reports an app status change as an update request for the app id in the task parameter.
 */
public class AppStatusRequest extends WebServiceTask<Integer>{

	public AppStatusRequest(WebServiceListener<Integer> listener) {
		super(listener);
	}
	
	@Override
	public Object doInBackground(Object... params) {
		// Expects param to be a PackageChangedBroadcastReceiver.TaskParam; any other type throws
		// ClassCastException.
		return RequestFactory.createUpdateRequest(((PackageChangedBroadcastReceiver.TaskParam) param).downloadBean.getId());
	}
	
	@Override
	protected void onSuccess(int command, BaseResponse response) {
		// The response body is ignored and the listener always receives 0.
		getListener().onResponse(command, 0);
	}

}
