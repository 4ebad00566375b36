/*
 * Tests AdWebView by driving its WebViewClient and its "handler" JavaScript interface by hand.
 * load fetches a page from the test server, reports the page finished and passes its source to the
 * handler. The result callback records each outcome into results, so the order of outcomes can be
 * checked. The link test feeds the page's links to shouldOverrideUrlLoading and reads which
 * activity, if any, was started.
 */
package com.jaldalin.a.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jaldalin.TestSupport;
import com.jaldalin.other.AdConfig;
import com.jaldalin.other.AdDialog;
import com.jaldalin.other.ResultCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Robolectric's WebView runs no page: the test plays the engine, handing the stand-in's page to the
 * client's callbacks and to the "handler" interface.
 */
@RunWith(RobolectricTestRunner.class)
public class AdWebViewTest {
	/**
	 * Outcomes in the order the callback reports them; JUnit makes a new instance for each test,
	 * so each test starts with an empty list.
	 */
	private final List<String> results = new ArrayList<>();
	private Activity activity;
	private AdWebView view;
	private WebViewClient client;
	private String base;

	@Before
	public void setUp() throws Exception {
		// base, the test server's url, prefixes every page and link below.
		TestSupport.init();
		base = TestSupport.server().url();
		activity = Robolectric.setupActivity(Activity.class);
		view = new AdWebView(activity, new ResultCallback() {
			public void onComplete() {
				results.add("complete");
			}

			public void onError(String msg) {
				results.add("error");
			}
		}, new AdConfig());
		// The client the view installed on itself; the tests call its methods as the WebView
		// engine would.
		client = shadowOf(view).getWebViewClient();
	}

	/** A page with onClickAD() completes; another page or a load error fails. */
	@Test
	public void reportsThePage() throws Exception {
		load("ad.html");
		load("ad_plain.html");
		client.onReceivedError(view, WebViewClient.ERROR_CONNECT, "refused", base + "gone.html");
		assertEquals(List.of("complete", "error", "error"), results);
	}

	/** tel:, geo:, video: and pkg: links start their intents; an http link opens AdDialog with its page. */
	@Test
	public void linksStartTheirIntents() throws Exception {
		String html = load("ad.html");
		Intent intent = click(link(html, "tel:"));
		assertEquals(Intent.ACTION_DIAL, intent.getAction());
		assertEquals(link(html, "tel:"), intent.getDataString());
		intent = click(link(html, "geo:"));
		assertEquals("http://maps.google.com/maps?q=" + link(html, "geo:").substring(4), intent.getDataString());
		intent = click(link(html, "video:"));
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(link(html, "video:").substring(6), intent.getDataString());
		assertEquals("video/*", intent.getType());
		// A pkg: link naming a url instead of a package is opened as video, like a video: link.
		intent = click("pkg:" + base + "clip.mp4");
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(base + "clip.mp4", intent.getDataString());
		assertEquals("video/*", intent.getType());

		String pkg = link(html, "pkg:").substring(4);
		assertNull(click(link(html, "pkg:"))); // not installed: nothing opens
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		// Registering a launcher activity for the package lets the pkg: link resolve to that
		// activity.
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, launcher);
		assertEquals(main, click(link(html, "pkg:")).getComponent());

		// An http link starts no activity; it opens a dialog whose first content child holds a
		// WebView loading the link.
		assertNull(click(link(html, "http:")));
		AdDialog dialog = (AdDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		ViewGroup content = (ViewGroup) dialog.findViewById(android.R.id.content);
		WebView page = (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		assertEquals(link(html, "http:"), shadowOf(page).getLastLoadedUrl());
	}

	/** Loads a page of the stand-in as the engine would, up to the page's source reaching the handler. */
	private String load(String name) throws Exception {
		String url = base + name;
		view.loadUrl(url);
		String html;
		try (InputStream in = new URL(url).openStream()) {
			html = new String(in.readAllBytes(), UTF_8);
		}
		client.onPageFinished(view, url);
		// Finishing the page must make the view run script that passes the page to
		// window.handler.show.
		assertTrue(shadowOf(view).getLastLoadedUrl().startsWith("javascript:window.handler.show("));
		// since Android 4.2 a page reaches only the annotated methods
		assertNotNull(LoadSourceHandler.class.getMethod("show", String.class).getAnnotation(JavascriptInterface.class));
		((LoadSourceHandler) shadowOf(view).getJavascriptInterface("handler")).show(html);
		return html;
	}

	private static String link(String html, String scheme) {
		// Finds the first single-quoted href that starts with the scheme, and fails with the
		// scheme as the message if none exists.
		Matcher matcher = Pattern.compile("href='(" + scheme + "[^']*)'").matcher(html);
		assertTrue(scheme, matcher.find());
		return matcher.group(1);
	}

	private Intent click(String url) {
		// The client must take over each link instead of loading it; the result is null when no
		// activity was started.
		assertTrue(client.shouldOverrideUrlLoading(view, url));
		return shadowOf(activity).getNextStartedActivity();
	}
}
