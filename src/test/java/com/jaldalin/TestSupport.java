package com.jaldalin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.jaldalin.appdownload.DownloadReceiver;
import com.jaldalin.other.AppListDataHandler;
import com.jaldalin.other.DownloadListDataManager;
import com.jaldalin.other.DownloadQueueManager;
import com.jaldalin.other.ImageLoader;
import com.jaldalin.other.PlatformDataHub;
import com.jaldalin.other.PreferenceHelper;
import com.jaldalin.other.RequestHelper;
import com.jaldalin.stub.OfferServer;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.function.BooleanSupplier;

/**
 * Starts the offer server's stand-in once and initializes the SDK against it as a host app does.
 */
public class TestSupport {
	private static OfferServer server;

	/**
	 * Synchronized, so the server is started once and shared by every test in the run.
	 */
	public static synchronized OfferServer server() throws Exception {
		if (server == null) {
			server = OfferServer.start(0);
		}
		return server;
	}

	/**
	 * Initializes the SDK with the stand-in's app id and key; the manifest's address is then pointed
	 * at the stand-in's own port.
	 */
	public static Application init() throws Exception {
		reset();
		// Each test starts from the server's initial state.
		server().resetState();
		Application app = RuntimeEnvironment.getApplication();
		DianJinPlatform.initialize(app, server().appId(), server().appKey());
		// Set after initialize, which takes the address from the manifest.
		PlatformDataHub.sServerUrl = server().url();
		return app;
	}

	/**
	 * Robolectric gives each test a new application but keeps the SDK's static state: it is cleared.
	 */
	public static void reset() throws Exception {
		// List types 0 to 2 each get an empty queue and limit -1 again.
		for (int type = 0; type < 3; type++) {
			DownloadQueueManager.getQueue(type).clear();
			DownloadQueueManager.setLimit(type, -1);
		}
		// Nulled so each singleton is rebuilt for the new application.
		setStatic(PreferenceHelper.class, "instance", null);
		setStatic(DownloadListDataManager.class, "mDownloadListDataManager", null);
		setStatic(DownloadReceiver.class, "instance", null);
		setStatic(ImageLoader.class, "fileCache", null);
		// Every last index goes back to -1, with no refresh marked as running.
		setStatic(AppListDataHandler.class, "lastIndexOne", -1);
		setStatic(AppListDataHandler.class, "lastIndexTwo", -1);
		setStatic(AppListDataHandler.class, "lastIndexZero", -1);
		setStatic(AppListDataHandler.class, "isRefreshing", false);
		for (int type = 0; type < 3; type++) {
			AppListDataHandler.getListeners(type).clear();
		}
		// Session flags, retries and pending tasks are reset so nothing from an earlier test is
		// left to run.
		setStatic(RequestHelper.class, "sessionReady", true);
		setStatic(RequestHelper.class, "retryCount", 0);
		setStatic(RequestHelper.class, "pendingTasks", new LinkedList<Object>());
		// Cleared, so the session and keys from an earlier test are not reused.
		PlatformDataHub.sSessionId = null;
		PlatformDataHub.sPublicKey = null;
		PlatformDataHub.sEncryptKey = null;
	}

	public static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		// Makes the private static fields writable.
		field.setAccessible(true);
		field.set(null, value);
	}

	/**
	 * Idles the main looper until the condition holds, for up to ten seconds.
	 */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// A wall-clock deadline, since the work runs on other threads.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Runs results already posted to the main thread before the check.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in 10 s");
			}
			// Gives background threads time between checks.
			Thread.sleep(20);
		}
	}
}
