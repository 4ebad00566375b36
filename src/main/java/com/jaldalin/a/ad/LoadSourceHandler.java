/*
 * Receives page markup from the injected script and reports completion only when the markup
 * contains an onClickAD() call; otherwise it reports an error.
 */
package com.jaldalin.a.ad;

import android.webkit.JavascriptInterface;

import com.jaldalin.other.ResultCallback;

public class LoadSourceHandler {
	private ResultCallback adListener;

	public LoadSourceHandler(ResultCallback adListener) {
		this.adListener = adListener;
	}

	@JavascriptInterface
	public void show(String html) {

		if (html != null && html.contains("onClickAD()")) {
			adListener.onComplete();
		} else {
			adListener.onError("WebView source error!");
		}
	}
}
