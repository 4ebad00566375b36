/*
 * A dialog that fills the screen with a JavaScript-enabled WebView and a centred status text laid
 * over it. PageLoadWebViewClient turns the page's events into onLoadStart, onLoadError and
 * onLoadFinish. These switch the text between loading, failed and hidden. The order is start, then
 * maybe error, then finish: a failed load still ends in finish, and loadFailed keeps the failure
 * text showing. Callers build the dialog and then call loadUrl.
 */
package com.jaldalin.other;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A full-screen dialog showing a page an ad links to, with a text while the page loads.
 */
public class AdDialog extends Dialog implements PageLoadCallback
{
    private WebView webView;
    private TextView tipView;
    /** The WebView still reports a finish after an error; the error text then stays. */
    private boolean loadFailed;

    public AdDialog(Context context, AdConfig adConfig)
    {
        super(context);
        // Android requires window features to be requested before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        FrameLayout layout = new FrameLayout(context);
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new PageLoadWebViewClient(this));
        layout.addView(webView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        tipView = new TextView(context);
        // The tip is added after the WebView, so it draws on top of it.
        layout.addView(tipView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(layout);
        // Set after setContentView so the dialog window fills the screen instead of wrapping its
        // content.
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void loadUrl(String url)
    {
        webView.loadUrl(url);
    }

    @Override
    public void onLoadStart()
    {
        // Reset on each new load, so a failure does not carry over to the next page.
        loadFailed = false;
        tipView.setText("正在加载...");
        tipView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadError()
    {
        loadFailed = true;
        tipView.setText("加载失败");
        tipView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadFinish()
    {
        tipView.setVisibility(loadFailed ? View.VISIBLE : View.GONE);
    }
}
