/*
 * Routes what happens inside an ad WebView. Load errors go to a ResultCallback. After each page
 * load it injects a script that passes the page markup to the JavaScript bridge named "handler".
 * It intercepts every URL the page tries to open and dispatches it by scheme: a dialer, a map
 * view, video playback, package opening, or, for any other scheme, a lazily created AdDialog that
 * is kept and reused.
 */
package com.jaldalin.a.ad;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jaldalin.other.AdConfig;
import com.jaldalin.other.AdDialog;
import com.jaldalin.other.AppLauncher;
import com.jaldalin.other.ResultCallback;

import java.util.Locale;

public class AdWebClient extends WebViewClient {
    private ResultCallback adListener;
    /**
     * Created on the first URL that matches no special scheme, then reused, so later links reload
     * the same dialog.
     */
    private AdDialog adDialog;
    private AdConfig adConfig;

    public AdWebClient(ResultCallback adListener, AdConfig adConfig) {
        this.adListener = adListener;
        this.adConfig = adConfig;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
                                String failingUrl) {
        if (adListener != null) {
            adListener.onError("WebView onReceivedError!");
        }
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (adListener != null) {
            // The javascript: URL runs in the loaded page and calls show on the object registered
            // as "handler". It is skipped without a listener because that bridge reports to the
            // same callback.
            view.loadUrl("javascript:window.handler.show(document.documentElement.innerHTML);");
        }
        super.onPageFinished(view, url);
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        Context context = view.getContext();

        String[] redirectTypes = url.toLowerCase(Locale.getDefault()).split(":");

        if (redirectTypes.length >= 2) {
            if ("tel".equals(redirectTypes[0])) {
                Uri callto = Uri.parse("tel:" + redirectTypes[1]);
                Intent call = new Intent(Intent.ACTION_DIAL, callto);
                // NEW_TASK lets the activity start even when the view's context is not an
                // Activity.
                call.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(call);
            } else if ("geo".equals(redirectTypes[0])) {
                // For example, "geo:31.2,121.5" gives "31.2" and "121.5", which become the q
                // parameter of the maps URL.
                String[] latAndLon = redirectTypes[1].split(",");

                Uri gmap = Uri.parse("http://maps.google.com/maps?q=" + latAndLon[0] + "," + latAndLon[1]);
                Intent gmapIntent = new Intent(Intent.ACTION_VIEW, gmap);
                gmapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(gmapIntent);
            } else if ("pkg".equals(redirectTypes[0])) {
                if (url.endsWith("mp4")) {
                	 Intent videoIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(url.replace("pkg:", "")));
                	 // setDataAndType replaces the data given to the constructor and adds the MIME
                	 // type, so video players can be matched.
                	 videoIntent.setDataAndType(Uri.parse(url.replace("pkg:", "")), "video/*");
                	 videoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                	 context.startActivity(videoIntent);
                } else {
                     AppLauncher.getInstance(context).openPackage(url.replace("pkg:", ""));
                }
            } else if ("video".equals(redirectTypes[0])) {
            	 Intent videoIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(url.replace("video:", "")));
            	 videoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            	 videoIntent.setDataAndType(Uri.parse(url.replace("video:", "")), "video/*");
            	 context.startActivity(videoIntent);
            } else {
                // Any other scheme, including http and https, is shown in the dialog instead of
                // this view.
                if (adDialog == null) {
                    adDialog = new AdDialog(context, adConfig);
                }
                adDialog.loadUrl(url);
                adDialog.show();
            }
        }

        // Returning true for every URL keeps the WebView itself from navigating; only the branches
        // above act.
        return true;
    }
}
