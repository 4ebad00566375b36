/*
 * Exercises the offer wall activity against the stub OfferServer, and provides the view helpers
 * that DetailTest and DownloadManagerTest reuse. open starts the wall the way a host does and
 * builds the activity from the started intent. find walks the view tree, lists orders the two tab
 * lists by left edge, and idle advances the main looper. The tests cover paging and
 * pull-to-refresh, tab switching, row expansion and cancelling a waiting download. They also cover
 * the failure toast with no server or no network, and tap handling in the title indicator.
 */
package com.jaldalin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldalin.DianJinPlatform;
import com.jaldalin.TestSupport;
import com.jaldalin.activity.pager.ViewPagerTitleIndicator;
import com.jaldalin.appdownload.DownloadReceiver;
import com.jaldalin.other.AppInfo;
import com.jaldalin.other.DownloadStates.AppInstallState;
import com.jaldalin.other.FileCleaner;
import com.jaldalin.other.PlatformDataHub;
import com.jaldalin.other.ViewPagerAdapter;
import com.jaldalin.stub.OfferServer;
import com.jaldalin.ui.widget.xlist.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OfferWallTest {
	private Application app;
	private OfferServer server;

	@Before
	public void setUp() throws Exception {
		app = TestSupport.init();
		server = TestSupport.server();
	}

	/** Opens the offer wall as a host does. */
	static ActivityController<jaldalinOfferAppActivity> open(Application app) {
		// The platform call leaves a started activity on the shadow application. That intent is
		// then built into a live activity with setup(), which runs create, start and resume.
		DianJinPlatform.showOfferWall(app, DianJinPlatform.OfferWallStyle.BLUE, 1);
		Intent intent = shadowOf(app).getNextStartedActivity();
		return Robolectric.buildActivity(jaldalinOfferAppActivity.class, intent).setup();
	}

	/** The views of a type on a screen (not inside lists). */
	static <T extends View> List<T> find(Activity activity, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// The walk starts at the decor view, so the whole window counts, and matches are collected
		// depth first in child order.
		collect(activity.getWindow().getDecorView(), type, found);
		return found;
	}

	private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		// Children of any ListView are skipped, so rows inside lists never appear in the result.
		// The ListView itself can still match.
		if (view instanceof ViewGroup && !(view instanceof ListView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), type, found);
			}
		}
	}

	/** The wall's two lists, tab 0 first. */
	static List<XListView> lists(Activity wall) {
		List<XListView> lists = find(wall, XListView.class);
		// Sorting by left edge puts tab 0 first, because the pager lays its pages side by side.
		lists.sort(Comparator.comparingInt(View::getLeft));
		return lists;
	}

	/** Items of a list, its header and footer left out. */
	static int items(XListView list) {
		// Exactly two are subtracted, one header and one footer, so an empty list reports 0.
		return list.getAdapter().getCount() - 2;
	}

	static void idle(int millis) {
		// idleFor advances the paused main looper's clock by the given time and runs what becomes
		// due, so idle(0) runs only work that is already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static void pull(XListView list) {
		// Sends a down at y=100 and moves at 200 through 500. The up at 500 below completes a
		// 400-pixel drag down, and the one-second idle lets the refresh be posted.
		for (int y = 100; y <= 500; y += 100) {
			list.dispatchTouchEvent(MotionEvent.obtain(0, 0, y == 100 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 500, 0));
		idle(1000);
	}

	private int listRequests() {
		// Counts every command 2002 the stub server has received, so a test can compare the count
		// before and after an action.
		return Collections.frequency(server.commands(), 2002);
	}

	@Test
	public void wallPagesItsTabsFromTheServerAndExpandsARow() throws Exception {
		List<Integer> states = new ArrayList<Integer>();
		// The listener records each state the wall reports. The assertions expect 1 after opening
		// and 0 appended after destroy.
		jaldalinOfferAppActivity.setStateListener(states::add);
		ActivityController<jaldalinOfferAppActivity> wall = open(app);
		assertEquals(Arrays.asList(1), states);
		XListView apps = lists(wall.get()).get(0);
		XListView games = lists(wall.get()).get(1);
		TestSupport.waitFor(() -> items(apps) == 10);
		assertEquals("微聊", ((AppInfo) apps.getItemAtPosition(1)).getName());
		assertEquals(0, items(games));

		// Pulling the list down past the header's height asks for the first page again.
		int requests = listRequests();
		pull(apps);
		// Both conditions are needed: a count of 10 alone already holds before the refresh.
		TestSupport.waitFor(() -> listRequests() == requests + 1 && items(apps) == 10);

		// Scrolling to the end loads the last page (12 offers by 10); there the footer folds away.
		apps.setSelection(apps.getCount() - 1);
		idle(0);
		assertTrue(apps.getChildAt(apps.getChildCount() - 1).getHeight() > 0);
		idle(1000);
		TestSupport.waitFor(() -> items(apps) == 12);
		apps.setSelection(apps.getCount() - 1);
		idle(0);
		// After the second page of 2 offers, nothing is left to load, so the footer's height is 0.
		assertEquals(0, apps.getChildAt(apps.getChildCount() - 1).getHeight());

		// Index 1 switches to the second tab, whose list had 0 items until now.
		wall.get().onItemClick(1, "精品游戏");
		TestSupport.waitFor(() -> items(games) == 4);

		apps.setSelection(0);
		idle(0);
		// Clicking view 10102 expands only row 1: row 2's view 10100 stays inside a hidden parent.
		apps.getChildAt(1).findViewById(10102).performClick();
		idle(0);
		TextView detailButton = apps.getChildAt(1).findViewById(10100);
		assertEquals("查看详情", detailButton.getText().toString());
		assertEquals(View.VISIBLE, ((View) detailButton.getParent()).getVisibility());
		assertEquals(View.GONE, ((View) apps.getChildAt(2).findViewById(10100).getParent()).getVisibility());

		// 取消 on a download waiting in the queue, its partial file on disk, cancels it in the service.
		AppInfo waiting = (AppInfo) apps.getItemAtPosition(1);
		// A type 6 broadcast with is_waiting marks the row's download as waiting, which the
		// assertions below show as an enabled view 10101.
		app.sendBroadcast(new Intent(DownloadReceiver.ACTION_DOWNLOAD_HANDLE).setPackage(app.getPackageName())
				.putExtra("type", 6).putExtra("file_url", waiting.getDownloadUrl()).putExtra("is_waiting", true));
		File partial = FileCleaner.getDownloadFile(app, waiting.getDownloadUrl());
		partial.getParentFile().mkdirs();
		Files.write(partial.toPath(), new byte[10]);
		idle(0);
		assertEquals(AppInstallState.APP_DOWNLOAD_WAITING, waiting.getAppInstallState());
		View cancel = apps.getChildAt(1).findViewById(10101);
		assertTrue(cancel.isEnabled());
		cancel.performClick();
		// The cancel reaches the download service as a started-service intent of type 4 carrying
		// the same url.
		Intent cancelled = shadowOf(app).getNextStartedService();
		assertEquals(4, cancelled.getIntExtra("type", -1));
		assertEquals(waiting.getDownloadUrl(), cancelled.getStringExtra("file_url"));

		wall.pause().stop().destroy();
		assertEquals(Arrays.asList(1, 0), states);
	}

	@Test
	public void failedFirstPageAndNoNetworkShowTheToast() throws Exception {
		// Binding port 0 and closing the socket yields a local port with no listener, so the
		// wall's requests to it fail to connect.
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		PlatformDataHub.sServerUrl = "http://127.0.0.1:" + socket.getLocalPort() + "/";
		ActivityController<jaldalinOfferAppActivity> wall = open(app);
		TestSupport.waitFor(() -> "网络可能有问题,请检查网络".equals(ShadowToast.getTextOfLatestToast()));

		// Pulling the list then asks for the first page again.
		XListView apps = lists(wall.get()).get(0);
		ShadowToast.reset();
		pull(apps);
		TestSupport.waitFor(() -> "网络可能有问题,请检查网络".equals(ShadowToast.getTextOfLatestToast()));

		// The server url is restored first, then the list's last visible child, the footer, is
		// clicked to load again.
		PlatformDataHub.sServerUrl = server.url();
		apps.getChildAt(apps.getChildCount() - 1).performClick();
		idle(1000);
		TestSupport.waitFor(() -> items(apps) == 10);

		// With no network, a row's button starts no download and shows the same toast.
		ShadowToast.reset();
		// With no active network, the connectivity check fails even though the stub server would
		// answer.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		apps.setSelection(0);
		idle(0);
		// View 10009 is the row's download button. With no network it shows the toast, and no
		// service intent is queued, which the null below proves.
		apps.getChildAt(1).findViewById(10009).performClick();
		assertEquals("网络可能有问题,请检查网络", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedService());
	}

	private static void tap(View view, float x) {
		// A down and an up at the same point, y=5, with no move between, form a single tap.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 5, 0));
	}

	/** The tab titles: a pager with no adapter, a wrap-content width, and taps on a rotated window. */
	@Test
	public void titleIndicatorWithoutAdapterWrapContentAndRotatedTitles() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		BitmapDrawable arrow = new BitmapDrawable(activity.getResources(), Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
		ViewPagerTitleIndicator indicator = new ViewPagerTitleIndicator(activity, arrow, Color.BLUE);
		List<String> tapped = new ArrayList<String>();
		indicator.setOnItemClickListener((position, title) -> tapped.add(position + title));
		ViewPager pager = new ViewPager(activity);
		indicator.setViewPager(pager);
		// With no adapter set, this tap must not throw and must record nothing, as the final list
		// shows.
		tap(indicator, 10);

		pager.setAdapter(new ViewPagerAdapter(new View[] { new View(activity), new View(activity) },
				new String[] { "必备应用", "精品游戏" }, activity));
		indicator.setViewPager(pager);
		indicator.setVisibleTitleCount(2);
		indicator.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST));
		int width = indicator.getMeasuredWidth();
		// A measured width under the 1000 px limit shows that wrap-content took effect. The tap
		// three quarters across then hits the second title, recorded as 1精品游戏.
		assertTrue(width > 0 && width < 1000);
		tap(indicator, width * 3 / 4);

		// Three titles on page 0: the window shows c, a (selected), b; 603 px leave 3 px past b.
		pager.setAdapter(new ViewPagerAdapter(new View[] { new View(activity), new View(activity), new View(activity) },
				new String[] { "a", "b", "c" }, activity));
		indicator.setVisibleTitleCount(3);
		indicator.setViewPager(pager);
		indicator.measure(View.MeasureSpec.makeMeasureSpec(603, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		// The expected list shows x=50 hitting c at position 2 and x=250 hitting the selected a at
		// position 0. x=601, in the 3 px past b, records nothing.
		tap(indicator, 50);
		tap(indicator, 250);
		tap(indicator, 601);
		assertEquals(Arrays.asList("1精品游戏", "2c", "0a"), tapped);
	}
}
