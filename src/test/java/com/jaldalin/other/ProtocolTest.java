/*
 * Robolectric tests that drive the client's requests against the loopback OfferServer and check
 * both the replies and the server's log of command numbers. They cover a first list request that
 * sets up the key exchange and a session, session renewal after the server forgets it, a detail
 * fetch, a wrong app key, a renewal that fails, an unreachable server, and reading the MAC address
 * with Wi-Fi switched on for it. Replies arrive through Reply, which the test polls; app and
 * server come from TestSupport before each test.
 */
package com.jaldalin.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.jaldalin.TestSupport;
import com.jaldalin.stub.OfferServer;
import com.jaldalin.webservice.WebServiceListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {
	private Application app;
	private OfferServer server;

	/** Keeps the reply a task hands its listener on the main thread. */
	static class Reply<T> extends WebServiceListener<T> {
		/**
		 * Stays null until onResponse runs, which is how await tells that a reply has come.
		 */
		Integer code;
		T data;

		@Override
		public void onResponse(int code, T data) {
			this.code = code;
			this.data = data;
		}

		Reply<T> await() throws InterruptedException {
			TestSupport.waitFor(() -> code != null);
			return this;
		}
	}

	@Before
	public void setUp() throws Exception {
		app = TestSupport.init();
		server = TestSupport.server();
	}

	@Test
	public void freshInstallOpensSessionAndRenewsItWhilePagingTheList() throws Exception {
		// No session and no server key: the list gets 2, the keyless init 1001 with the key, the
		// second init a session, and the list is resent.
		Reply<AppListResponse> first = new Reply<AppListResponse>();
		AppListDataHandler.loadAppList(0, 10, 1, first);
		assertEquals(0, (int) first.await().code);
		// The count is the whole list's length, 12, while the page holds at most the 10 entries
		// asked for.
		assertEquals(12, first.data.getCount());
		assertEquals(10, first.data.getApps().size());
		assertEquals(Arrays.asList(2002, 2001, 2001, 2002), server.commands());
		// The key from the 1001 reply is kept in memory and also in the publickey preferences
		// under key.
		assertNotNull(PlatformDataHub.sPublicKey);
		assertEquals(PlatformDataHub.sPublicKey,
				app.getSharedPreferences("publickey", Context.MODE_PRIVATE).getString("key", null));

		// The server forgets the session: the last page gets 2, a new session, and the retry.
		server.dropSessions();
		Reply<AppListResponse> last = new Reply<AppListResponse>();
		RequestHelper.execute(new AppListTask(1, 10, 10, last));
		assertEquals(0, (int) last.await().code);
		// The server ends a page at min(list length, start + len), so a page starting at 10 gets
		// only the list's last two entries.
		List<Integer> ids = new ArrayList<Integer>();
		for (AppInfo info : last.data.getApps()) {
			ids.add(info.getId());
		}
		assertEquals(Arrays.asList(211, 212), ids);
		// Renewal adds only three commands: 2002 answered with 2, a single 2001, then the retry.
		// The client already holds the server's key, so there is no 1001 round this time.
		assertEquals(Arrays.asList(2002, 2001, 2001, 2002, 2002, 2001, 2002), server.commands());
	}

	@Test
	public void detailWrongAppKeyAndUnreachableServer() throws Exception {
		Reply<AppInfo> detail = new Reply<AppInfo>();
		RequestHelper.execute(new DetailRequest(202, detail));
		assertEquals(0, (int) detail.await().code);
		assertEquals("天气通：好用的小工具。", detail.data.getDesc());
		// The server prefixes its own url to each file name it serves.
		assertEquals(server.url() + "icons/202.png", detail.data.getIconUrl());
		assertEquals(Arrays.asList(server.url() + "shots/202_1.png", server.url() + "shots/202_2.png",
				server.url() + "shots/202_3.png"), detail.data.getScreenshotsUrl());

		PlatformDataHub.sAppKey = "wrong";
		// The server compares secret_key with its app key, so a wrong key gets 1002.
		assertEquals(1002, RequestFactory.createInitRequest().getCode());

		// A renewal that fails so still hands the task queued behind it its own reply.
		server.dropSessions();
		// Set by reflection so the next task must open a session first, which fails with the wrong
		// key.
		TestSupport.setStatic(RequestHelper.class, "sessionReady", false);
		Reply<AppListResponse> queued = new Reply<AppListResponse>();
		RequestHelper.execute(new AppListTask(1, 0, 10, queued));
		// The sessions are gone, so the server answers 2 to every command except init.
		assertEquals(2, RequestFactory.createAppListRequest(1, 0, 10).getCode());
		assertEquals(2, (int) queued.await().code);

		// Binding port 0 takes a free port; closing it leaves a port nothing listens on, so
		// connecting to it fails.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		PlatformDataHub.sServerUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/";
		Reply<AppListResponse> offline = new Reply<AppListResponse>();
		RequestHelper.execute(new AppListTask(2, 0, 10, offline));
		// Only a non-zero code is required; the exact failure code is not fixed here.
		assertNotEquals(0, (int) offline.await().code);
	}

	/** The MAC sent at init: with Wi-Fi off and none to read, Wi-Fi is on until one is read, then off. */
	@Test
	public void macIsReadWithWifiSwitchedOnForIt() throws Exception {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// An empty MAC stands for none readable, so the client must turn Wi-Fi on to get one.
		shadowOf(wifi).setConnectionInfo(wifiInfo(""));
		wifi.setWifiEnabled(false);
		// Plays the radio: once the client enables Wi-Fi, a MAC becomes readable. It runs as a
		// daemon so that, if Wi-Fi is never enabled, the thread does not keep the JVM alive.
		Thread radio = new Thread(() -> {
			while (!wifi.isWifiEnabled()) {
				Thread.onSpinWait();
			}
			shadowOf(wifi).setConnectionInfo(wifiInfo("aa:bb:cc:dd:ee:ff"));
		});
		radio.setDaemon(true);
		radio.start();
		// The colons are dropped from the address that was read.
		assertEquals("aabbccddeeff", DeviceUtils.getMacAddress(app));
		// Wi-Fi was off before the read, so the client must switch it back off.
		assertFalse(wifi.isWifiEnabled());
	}

	private static WifiInfo wifiInfo(String mac) {
		// WifiInfo has no public constructor, so the shadow creates the instance.
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress(mac);
		return info;
	}
}
