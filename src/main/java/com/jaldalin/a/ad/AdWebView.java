/*
 * Sets up a WebView for ads. JavaScript is on, the cache is read before the network, and file and
 * app cache access are on, while zoom, scroll bars and extra windows are off. One callback is
 * shared by the AdWebClient and the LoadSourceHandler, so load errors and the page-source check
 * both report to it.
 */
package com.jaldalin.a.ad;

import android.content.Context;
import android.graphics.Color;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.jaldalin.other.AdConfig;
import com.jaldalin.other.ResultCallback;

public class AdWebView extends WebView {

    public AdWebView(Context context, ResultCallback callback, AdConfig adConfig) {
        super(context);
        setBackgroundColor(Color.WHITE);
        final WebSettings webSettings = getSettings();
        webSettings.setBlockNetworkImage(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);

        setWebViewClient(new AdWebClient(callback, adConfig));
        // The name "handler" must match window.handler in the script that AdWebClient injects.
        addJavascriptInterface(new LoadSourceHandler(callback), "handler");
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setSupportMultipleWindows(false);
    }
}
