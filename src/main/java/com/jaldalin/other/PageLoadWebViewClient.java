/*
 * Forwards WebView page start, error and finish events to a PageLoadCallback and keeps clicked
 * links inside the same WebView.
 */
package com.jaldalin.other;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class PageLoadWebViewClient extends WebViewClient
{
    private PageLoadCallback listener;

    public PageLoadWebViewClient(PageLoadCallback listener)
    {
        super();
        this.listener = listener;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        view.loadUrl(url);
        // Returning true after loadUrl tells the WebView the navigation is handled, so links load
        // in this view instead of leaving it.
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        // 页面开始加载
        super.onPageStarted(view, url, favicon);
        // A null callback from the constructor would throw on the first page event.
        listener.onLoadStart();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
        // 页面加载中出现错误
        listener.onLoadError();
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
        // 页面加载结束
        listener.onLoadFinish();
        super.onPageFinished(view, url);
    }
}
