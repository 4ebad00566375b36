package com.jaldalin.other;

import android.os.Handler;
import android.os.Looper;

import com.jaldalin.webservice.WebServiceListener;

/**
 * One call to the offer server: doInBackground sends it on the BackgroundExecutor thread, and
 * onResult gets the reply's code and response on the main thread.
 */
public abstract class WebServiceTask<T> {
	protected WebServiceListener<T> listener;

	public WebServiceTask(WebServiceListener<T> listener) {
		this.listener = listener;
	}

	public WebServiceListener<T> getListener() {
		return listener;
	}

	/**
	 * Sends the request and returns its BaseResponse.
	 */
	public abstract Object doInBackground(Object... params);

	@SuppressWarnings("unchecked")
	protected void onResult(int code, BaseResponse response) {
		// Unchecked: T must be the class of the response doInBackground returns, or the listener
		// fails with ClassCastException.
		listener.onResponse(code, (T) response);
	}

	public void run() {
		BackgroundExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// Called with no params; the result must be a non-null BaseResponse, since getCode
				// is called on it.
				final BaseResponse response = (BaseResponse) doInBackground();
				// A handler on the main looper moves onResult to the main thread, whatever thread
				// the executor used.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						onResult(response.getCode(), response);
					}
				});
			}
		});
	}
}
