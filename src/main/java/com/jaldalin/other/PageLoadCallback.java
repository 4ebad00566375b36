/*
 * Callbacks for the start, the failure and the end of a page load.
 */
package com.jaldalin.other;

/**
 * 页面加载回调 (PageLoadWebViewClient)
 */
public interface PageLoadCallback
{
    public void onLoadStart();

    public void onLoadError();

    public void onLoadFinish();
}
