/*
 * Runs the download service in-process against the stub OfferServer. The SDK's actions queue
 * service intents, runService delivers them to one service instance, and the tests then poll the
 * shared AppInfo, the saved download list and the file on disk. The first test covers start,
 * pause, resume from the bytes already written, completion, the installer intent and reloading the
 * saved list. The second covers cancel, broadcasts for unknown urls, a missing file, and a server
 * that stops mid-file and comes back on the same port.
 */
package com.jaldalin.appdownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.jaldalin.DianJinPlatform.OfferWallStyle;
import com.jaldalin.TestSupport;
import com.jaldalin.activity.ActionBar;
import com.jaldalin.other.AppDownloadActions;
import com.jaldalin.other.AppInfo;
import com.jaldalin.other.DownloadListDataManager;
import com.jaldalin.other.DownloadQueueManager;
import com.jaldalin.other.DownloadStates.AppInstallState;
import com.jaldalin.other.FileCleaner;
import com.jaldalin.stub.OfferServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
	private Application app;
	private OfferServer server;
	private jaldalinDownloadService service;

	@Before
	public void setUp() throws Exception {
		app = TestSupport.init();
		server = TestSupport.server();
	}

	/** Hands the intents the SDK started to the one service, as the system does. */
	private void runService() {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			// The service is created only from the first intent and then reused, so its state
			// carries across calls within a test. Each queued intent then goes through
			// onStartCommand with start id 1.
			if (service == null) {
				service = Robolectric.buildService(jaldalinDownloadService.class, intent).create().get();
			}
			service.onStartCommand(intent, 0, 1);
		}
	}

	private AppInfo offer(int id, String file) {
		AppInfo bean = new AppInfo();
		bean.setId(id);
		bean.setName("app" + id);
		bean.setPackageName("com.example.offer." + file);
		bean.setDownloadUrl(server.url() + "files/" + file + ".apk");
		// The bean goes into DownloadQueueManager queue 1, not the saved list; the second test
		// adds it to the saved list itself where it needs that.
		DownloadQueueManager.getQueue(1).add(bean);
		return bean;
	}

	private AppInfo saved(String url) {
		return DownloadListDataManager.getInstance().getDownloadBeanByUrl(url);
	}

	@Test
	public void downloadPausesResumesCompletesAndIsKeptAcrossARestart() throws Exception {
		AppInfo bean = offer(201, "a1");
		String url = bean.getDownloadUrl();
		ActionBar bar = new ActionBar(app, OfferWallStyle.BLUE);
		// The 50 ms file delay keeps the download slow enough to pause partway through.
		server.setFileDelay(50);
		ActionBar.dispatchAction(bar, bean);
		runService();
		TestSupport.waitFor(() -> saved(url).getProgress() > 0);
		assertEquals(AppInstallState.APP_DOWNLOADING, bean.getAppInstallState());

		ActionBar.dispatchAction(bar, bean);
		runService();
		TestSupport.waitFor(() -> bean.getAppInstallState() == AppInstallState.APP_DOWNLOAD_PAUSE);
		File file = FileCleaner.getDownloadFile(app, url);
		long paused = file.length();
		// 111719 is the full size of the served file, so the pause left a partial file. An
		// unchanged length over 200 ms shows nothing was written after the pause.
		assertTrue(paused > 0 && paused < 111719);
		Thread.sleep(200);
		assertEquals(paused, file.length());

		float pausedAt = bean.getProgress();
		// Clearing broadcasts here means the check after completion sees only the progress reports
		// from the resumed run.
		shadowOf(app).clearBroadcastIntents();
		server.setFileDelay(0);
		ActionBar.dispatchAction(bar, bean);
		runService();
		TestSupport.waitFor(() -> bean.getAppInstallState() == AppInstallState.APP_DOWNLOADED_NOT_INSTALL);
		byte[] bytes = Files.readAllBytes(file.toPath());
		assertEquals(111719, bytes.length);
		// The stub serves byte i as (byte) i, so every position is checked. A resume that skipped
		// or repeated bytes would shift the pattern.
		for (int i = 0; i < bytes.length; i++) {
			assertEquals((byte) i, bytes[i]);
		}
		assertEquals(100f, bean.getProgress(), 0);
		// it went on from the bytes on disk
		assertTrue(shadowOf(app).getBroadcastIntents().stream().filter(i -> i.getIntExtra("type", -1) == 0)
				.allMatch(i -> Float.parseFloat(i.getStringExtra("progress_progress")) > pausedAt));
		assertFalse(DownloadListDataManager.getInstance().isAppDownloading());
		TestSupport.waitFor(() -> server.commands().contains(2009));
		// the finished file goes to the installer at once
		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals(Uri.fromFile(file), installer.getData());
		assertEquals(1, shadowOf(app.getSystemService(android.app.NotificationManager.class)).size());

		// a restart reads the saved list back
		TestSupport.setStatic(DownloadListDataManager.class, "mDownloadListDataManager", null);
		AppInfo restored = saved(url);
		assertEquals(AppInstallState.APP_DOWNLOADED_NOT_INSTALL, restored.getAppInstallState());
		assertTrue(DownloadListDataManager.getInstance().isAppInstallable(201));

		// adding the finished file again reports it as there (99, code 4)
		restored.setAppInstallState(AppInstallState.APP_NOT_INSTALLED);
		AppDownloadActions.startDownload(app, url, "app201");
		runService();
		TestSupport.waitFor(() -> restored.getAppInstallState() == AppInstallState.APP_DOWNLOADED_NOT_INSTALL);
		assertEquals(Uri.fromFile(file), shadowOf(app).getNextStartedActivity().getData());
	}

	/** A missing file and a file that the server cuts off are errors: the app pauses at its progress. */
	@Test
	public void deleteRemovesTaskAndFileAndAnErrorPausesTheDownload() throws Exception {
		AppInfo bean = offer(202, "a2");
		String url = bean.getDownloadUrl();
		DownloadListDataManager.getInstance().addDownloadBean(bean);
		server.setFileDelay(50);
		AppDownloadActions.startDownload(app, url, "app202");
		runService();
		TestSupport.waitFor(() -> bean.getProgress() > 0);
		AppDownloadActions.cancelDownload(app, url);
		runService();
		// The cancel removes the saved entry and the partial file, and the bean goes back to not
		// installed.
		TestSupport.waitFor(() -> saved(url) == null);
		assertFalse(FileCleaner.hasDownloadFile(app, url));
		assertEquals(AppInstallState.APP_NOT_INSTALLED, bean.getAppInstallState());

		// A pause, and a file already there, for a url that the list does not hold change nothing.
		String stray = server.url() + "files/stray.apk";
		Intent strayIntent = new Intent(DownloadReceiver.ACTION_DOWNLOAD_HANDLE).setPackage(app.getPackageName())
				.putExtra("file_url", stray);
		app.sendBroadcast(new Intent(strayIntent).putExtra("type", 3).putExtra("progress_progress", "10"));
		app.sendBroadcast(new Intent(strayIntent).putExtra("type", 99).putExtra("error_code", 4));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(saved(stray));

		AppInfo missing = offer(299, "none");
		DownloadListDataManager.getInstance().addDownloadBean(missing);
		AppDownloadActions.startDownload(app, missing.getDownloadUrl(), "none");
		runService();
		// Nothing named none is served, so a type 99 broadcast with error code 3 is expected. The
		// default of 4 keeps an intent that lacks the code from matching.
		TestSupport.waitFor(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> i.getIntExtra("type", -1) == 99
				&& missing.getDownloadUrl().equals(i.getStringExtra("file_url")) && i.getIntExtra("error_code", 4) == 3));
		assertFalse(FileCleaner.hasDownloadFile(app, missing.getDownloadUrl()));
		TestSupport.waitFor(() -> missing.getAppInstallState() == AppInstallState.APP_DOWNLOAD_PAUSE);

		// the server stops halfway through the file
		OfferServer cutting = OfferServer.start(0);
		AppInfo cut = offer(203, "a3");
		String url3 = cutting.url() + "files/a3.apk";
		cut.setDownloadUrl(url3);
		ActionBar bar = new ActionBar(app, OfferWallStyle.BLUE);
		cutting.setFileDelay(50);
		ActionBar.dispatchAction(bar, cut);
		runService();
		TestSupport.waitFor(() -> cut.getProgress() > 0);
		cutting.stop();
		TestSupport.waitFor(() -> cut.getAppInstallState() == AppInstallState.APP_DOWNLOAD_PAUSE);
		File file = FileCleaner.getDownloadFile(app, url3);
		// 127557 is the full size served for a3, so the stop left the file short while the
		// progress stays above 0.
		assertTrue(file.length() < 127557 && cut.getProgress() > 0);
		// After a reload from storage, both the cut download and the missing one are saved as
		// paused.
		TestSupport.setStatic(DownloadListDataManager.class, "mDownloadListDataManager", null);
		assertEquals(AppInstallState.APP_DOWNLOAD_PAUSE, saved(url3).getAppInstallState());
		assertEquals(AppInstallState.APP_DOWNLOAD_PAUSE, saved(missing.getDownloadUrl()).getAppInstallState());

		// with the server back, 继续 completes the file
		OfferServer back = OfferServer.start(new java.net.URL(url3).getPort());
		try {
			ActionBar.dispatchAction(bar, cut);
			runService();
			TestSupport.waitFor(() -> cut.getAppInstallState() == AppInstallState.APP_DOWNLOADED_NOT_INSTALL);
			assertEquals(127557, file.length());
		} finally {
			back.stop();
		}
	}
}
