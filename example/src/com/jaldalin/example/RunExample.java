/*
 * A Robolectric run that drives HostActivity through the offer wall, one download, an app's detail
 * page and the download manager, printing the wall's first tab and saving a PNG of each screen. It
 * starts the local OfferServer first and stops it in a finally block. Each step follows the same
 * order: click, take the Intent Robolectric recorded, build the target with open, poll with
 * waitFor until the data has arrived, settle so images load, then save. Choreographer frames are
 * paused, so views change only as waitFor and settle advance the main looper. The find helpers
 * walk the view tree, and text and button rely on them.
 */
package com.jaldalin.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.jaldalin.BannerTest;
import com.jaldalin.activity.jaldalinDetailActivity;
import com.jaldalin.activity.jaldalinDownloadManagerActivity;
import com.jaldalin.activity.jaldalinOfferAppActivity;
import com.jaldalin.appdownload.jaldalinDownloadService;
import com.jaldalin.other.AppInfo;
import com.jaldalin.other.DownloadListDataManager;
import com.jaldalin.other.DownloadStates;
import com.jaldalin.stub.OfferServer;
import com.jaldalin.ui.widget.xlist.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the example host under Robolectric against the offer server's stand-in, started on the
 * manifest's address: prints what the offer wall lists and saves a screenshot of each screen under
 * target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = BannerTest.RealViewAnimator.class)
public class RunExample {
	@Test
	public void run() throws Exception {
		// With frames paused, layout and animation move only when idleFor advances the main
		// looper's clock, so the screenshots depend on the idle calls below rather than on real
		// time.
		ShadowChoreographer.setPaused(true);
		OfferServer server = OfferServer.start(OfferServer.DEFAULT_PORT);
		try {
			final HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
			// The banner is ready once any of its TextViews contains "版本:"; text joins them all.
			waitFor(() -> text(host.banner).contains("版本:"));
			settle();
			save(host, "host");

			host.wallButton.performClick();
			final jaldalinOfferAppActivity wall = open(host, jaldalinOfferAppActivity.class);
			List<XListView> tabs = find(wall, XListView.class);
			// The wall holds two XListViews. The one further left is taken as the first tab,
			// whatever order the tree lists them in.
			final XListView list = tabs.get(0).getLeft() < tabs.get(1).getLeft() ? tabs.get(0) : tabs.get(1);
			// More than two rows guarantees that index 1, read below, exists.
			waitFor(() -> list.getAdapter().getCount() > 2);
			settle();
			ListAdapter rows = list.getAdapter();
			System.out.println("Offer wall, tab 必备应用:");
			for (int i = 0; i < rows.getCount(); i++) {
				// Rows that are not AppInfo are skipped.
				if (rows.getItem(i) instanceof AppInfo) {
					AppInfo app = (AppInfo) rows.getItem(i);
					System.out.println("  " + app.getName() + "  版本" + app.getVersion() + "  " + app.getSize() + " bytes");
				}
			}

			// The first row's button downloads the offer through the download service.
			AppInfo first = (AppInfo) rows.getItem(1);
			button(wall, "下载").performClick();
			// Robolectric only records started services, so the Intent that AppDownloadActions
			// sent is taken here and delivered to a service built by hand, with flags 0 and start
			// id 1.
			Intent download = shadowOf(wall.getApplication()).getNextStartedService();
			Robolectric.buildService(jaldalinDownloadService.class, download).create().startCommand(0, 1);
			// The download counts as done when the saved list marks its url downloaded and not yet
			// installed.
			waitFor(() -> DownloadListDataManager.getInstance().getDownloadBeanByUrl(first.getDownloadUrl())
					.getAppInstallState() == DownloadStates.AppInstallState.APP_DOWNLOADED_NOT_INSTALL);
			settle();
			save(wall, "offerwall");

			// Tapping a row expands it; 查看详情 opens the app's detail.
			list.getChildAt(1).findViewById(10102).performClick();
			settle();
			button(wall, "查看详情").performClick();
			final jaldalinDetailActivity detail = open(wall, jaldalinDetailActivity.class);
			waitFor(() -> jaldalinDetailActivity.getDetailView(detail).screenshotGallery.getCount() > 0);
			settle();
			save(detail, "detail");

			// This is the second Button in tree order, which the next line expects to open the
			// download manager.
			find(wall, Button.class).get(1).performClick();
			jaldalinDownloadManagerActivity manager = open(wall, jaldalinDownloadManagerActivity.class);
			settle();
			save(manager, "downloadmanager");
			System.out.println("Screenshots saved under target/screens/");
		} finally {
			// Stopping in finally frees the port even when a step throws.
			server.stop();
		}
	}

	/**
	 * Builds the activity from the Intent that `from` last started, so extras such as style and
	 * orientation reach it, then gives the looper 100 ms to post its first work.
	 */
	private static <T extends Activity> T open(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return activity;
	}

	/**
	 * Each round sleeps 50 ms of real time, so background threads can answer, and then advances
	 * the looper 50 ms, so their posts run. That allows about 300 rounds within the 15 s limit
	 * before the AssertionError.
	 */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the screen did not fill in 15 s");
			}
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** Lets the images that load off the main thread arrive; the main looper's clock follows. */
	private static void settle() throws InterruptedException {
		// 20 rounds of 50 ms give one second of both real and looper time.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/**
	 * Draws the decor view into an ARGB_8888 bitmap at its laid-out size. NATIVE graphics mode
	 * makes the pixels real. PNG is lossless, so the quality value of 100 has no effect.
	 */
	private static void save(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static String text(View view) {
		StringBuilder all = new StringBuilder();
		for (TextView textView : find(view, TextView.class)) {
			all.append(textView.getText()).append('\n');
		}
		return all.toString();
	}

	/**
	 * Only shown buttons match, so a button with the same text inside a hidden part of the tree is
	 * passed over. The first match in tree order wins.
	 */
	private static Button button(Activity activity, String text) {
		for (Button button : find(activity, Button.class)) {
			if (text.contentEquals(button.getText()) && button.isShown()) {
				return button;
			}
		}
		throw new AssertionError("no button " + text);
	}

	private static <T extends View> List<T> find(Activity activity, Class<T> type) {
		return find(activity.getWindow().getDecorView(), type);
	}

	/**
	 * Depth-first and parent before children, so the list follows drawing order, and the view
	 * itself is included when it matches.
	 */
	private static <T extends View> List<T> find(View view, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				found.addAll(find(((ViewGroup) view).getChildAt(i), type));
			}
		}
		return found;
	}
}
