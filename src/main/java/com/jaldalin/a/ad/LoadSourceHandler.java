package com.jaldalin.a.ad;

import com.jaldalin.other.ResultCallback;

public class LoadSourceHandler {
	private ResultCallback adListener;

	public LoadSourceHandler(ResultCallback adListener) {
		this.adListener = adListener;
	}

	public void show(String view) {

		if (view != null && view.contains("onClickAD()")) {
			adListener.onComplete();
		} else {
			adListener.onError("WebView source error!");
		}
	}
}
