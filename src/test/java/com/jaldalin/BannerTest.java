package com.jaldalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;
import android.widget.ViewSwitcher;

import com.jaldalin.activity.BannerView;
import com.jaldalin.appdownload.DownloadReceiver;
import com.jaldalin.appdownload.jaldalinDownloadService;
import com.jaldalin.other.AppInfo;
import com.jaldalin.other.DensityUtils;
import com.jaldalin.other.DownloadQueueManager;
import com.jaldalin.other.DownloadStates;
import com.jaldalin.other.FileCleaner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowViewGroup;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Real graphics: Robolectric then marks the host's window visible, which starts the banner. Its own
 * ViewAnimator shadow keeps a child index apart from ViewSwitcher.getNextView and runs no animation,
 * so the real ViewAnimator is used.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = BannerTest.RealViewAnimator.class)
public class BannerTest {
	/**
	 * No methods, so ViewAnimator runs its real code with only ShadowViewGroup's behaviour.
	 */
	@Implements(ViewAnimator.class)
	public static class RealViewAnimator extends ShadowViewGroup {
	}

	private Application app;
	private Activity activity;
	/**
	 * The static queue of list type 0 that the banner rotates; init clears it before each test.
	 */
	private final List<AppInfo> queue = DownloadQueueManager.getQueue(0);

	@Before
	public void setUp() throws Exception {
		app = TestSupport.init();
		activity = Robolectric.setupActivity(Activity.class);
		ShadowChoreographer.setPaused(true); // frames (the marquee's) wait for the clock instead of moving it
	}

	/** A banner built in code rotates list type 0 with its animation, and downloads from its button. */
	@Test
	public void rotatesOffersAndDownloads() throws Exception {
		// Switches every 5000 ms, so the ticks below step one turn at a time.
		OfferBanner banner = new OfferBanner(activity, 5000, OfferBanner.AnimationType.ANIMATION_PUSHUP, null);
		activity.setContentView(banner);
		ViewSwitcher switcher = (ViewSwitcher) banner.getChildAt(0);

		tick(5000); // at the end of its (empty) queue it asks for list type 0
		// waitFor also passes real time while the request runs off the main looper, until three
		// offers are queued.
		TestSupport.waitFor(() -> queue.size() == 3);
		tick(5100); // each tick then ends 100 ms after a turn, past the frame that a pending layout holds it for
		BannerView view = current(switcher);
		AppInfo shown = queue.get(0); // the list's first offer comes first
		assertEquals(shown.getName(), view.mName.getText().toString());
		assertEquals("版本:" + shown.getVersion() + " | " + DensityUtils.formatFileSize(activity, shown.getSize()),
				view.mVersion.getText().toString());
		assertEquals(shown.getDesc(), view.mIntroduction.getText().toString());
		// The shown view carries the switcher's in-animation, so this turn was animated.
		assertSame(switcher.getInAnimation(), view.getAnimation());
		assertTrue(((AnimationSet) view.getAnimation()).getAnimations().get(0) instanceof TranslateAnimation);

		tick(5000);
		assertEquals(queue.get(1).getName(), current(switcher).mName.getText().toString());
		tick(5000);
		assertEquals(queue.get(2).getName(), current(switcher).mName.getText().toString());
		// The commands sent so far, to prove the next turn sends none.
		List<Integer> asked = new ArrayList<>(TestSupport.server().commands());
		tick(5000); // the server's count is reached: it starts over without asking
		assertEquals(shown.getName(), current(switcher).mName.getText().toString());
		assertEquals(asked, TestSupport.server().commands());

		view = current(switcher);
		String url = view.getAppInfo().getDownloadUrl();
		view.mDownloadButton.performClick();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(jaldalinDownloadService.ACTION_SERVICE, service.getAction());
		// A button click asks the download service for type 6 with the offer's url.
		assertEquals(6, service.getIntExtra("type", -1));
		assertEquals(url, service.getStringExtra("file_url"));

		// A type 6 broadcast, then type 0 carrying progress 40.
		app.sendBroadcast(handle(url, 6));
		app.sendBroadcast(handle(url, 0).putExtra("progress_progress", "40"));
		tick(100); // a pending layout holds the looper's messages until its frame
		assertEquals("暂停", view.mDownloadButton.getText().toString());
		assertEquals(View.VISIBLE, view.mDownloadBar.getVisibility());
		TextView remain = (TextView) ((ViewGroup) view.mDownloadBar.getChildAt(0)).getChildAt(1);
		long size = view.getAppInfo().getSize();
		// Progress 40 leaves 60 percent: a size of 1000 shows 600 remaining.
		assertEquals("剩余:" + DensityUtils.formatFileSize(activity, (long) (size * 60f / 100)), remain.getText().toString());

		// Finished, with its file there: the button installs it.
		File file = FileCleaner.getDownloadFile(app, url);
		file.getParentFile().mkdirs();
		// Ten bytes, so the finished download's file exists before the type 1 broadcast.
		Files.write(file.toPath(), new byte[10]);
		app.sendBroadcast(handle(url, 1));
		tick(100);
		assertEquals("安装", view.mDownloadButton.getText().toString());
		// Clears earlier starts so the next activity read is the install.
		shadowOf(app).clearNextStartedActivities();
		view.mDownloadButton.performClick();
		assertEquals(Uri.fromFile(file), shadowOf(app).getNextStartedActivity().getData());
	}

	/** A banner made from a context alone leaves its window and comes back, hearing downloads while there. */
	@Test
	public void bannerFromAContextLeavesAndRejoinsItsWindow() {
		OfferBanner banner = new OfferBanner(activity);
		FrameLayout root = new FrameLayout(activity);
		activity.setContentView(root);
		Intent download = new Intent(DownloadStates.ACTION_DOWNLOAD);
		// Twice, so attaching again after a removal must register the receiver again.
		for (int i = 0; i < 2; i++) {
			root.addView(banner);
			assertTrue(shadowOf(app).hasReceiverForIntent(download));
			root.removeView(banner);
			assertFalse(shadowOf(app).hasReceiverForIntent(download));
		}
	}

	private static BannerView current(ViewSwitcher switcher) {
		return (BannerView) switcher.getCurrentView();
	}

	private Intent handle(String url, int type) {
		// setPackage limits the broadcast to this app's own receivers.
		return new Intent(DownloadReceiver.ACTION_DOWNLOAD_HANDLE).setPackage(app.getPackageName())
				.putExtra("type", type).putExtra("file_url", url);
	}

	private static void tick(long millis) {
		// Moves the paused looper's clock forward, running every message due by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
