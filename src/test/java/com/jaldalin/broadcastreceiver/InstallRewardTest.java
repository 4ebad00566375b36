/*
 * Follows an offer from its install tap to the package-added broadcast, checking the codes the
 * receiver reports to the listener set in setUp, in arrival order. tapInstall registers a
 * downloaded offer and taps it, with or without its apk on disk. install puts a package with a
 * launcher activity into the shadow package manager, and announce calls the receiver directly. The
 * test covers a tap with no file and a tap that opens the installer. It then covers a first
 * install that launches the app and removes both file and entry, a repeated announcement, and a
 * package never offered.
 */
package com.jaldalin.broadcastreceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.jaldalin.DianJinPlatform.OfferWallStyle;
import com.jaldalin.TestSupport;
import com.jaldalin.activity.ActionBar;
import com.jaldalin.other.AppInfo;
import com.jaldalin.other.DownloadListDataManager;
import com.jaldalin.other.DownloadStates.AppInstallState;
import com.jaldalin.other.FileCleaner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InstallRewardTest {
	private Application app;
	/**
	 * Holds codes in the order the receiver reports them. JUnit creates a new test instance for
	 * each test, so the list starts empty.
	 */
	private final List<Integer> codes = new ArrayList<Integer>();

	@Before
	public void setUp() throws Exception {
		app = TestSupport.init();
		PackageChangedBroadcastReceiver.setAppActivatedListener(codes::add);
	}

	/** A downloaded offer; with its file the install tap of the action bar starts the installer. */
	private AppInfo tapInstall(int id, String packageName, boolean withFile) throws Exception {
		AppInfo bean = new AppInfo();
		bean.setId(id);
		bean.setPackageName(packageName);
		bean.setDownloadUrl(TestSupport.server().url() + "files/" + packageName + ".apk");
		bean.setAppInstallState(AppInstallState.APP_DOWNLOADED_NOT_INSTALL);
		DownloadListDataManager.getInstance().addDownloadBean(bean);
		if (withFile) {
			File file = FileCleaner.getDownloadFile(app, bean.getDownloadUrl());
			file.getParentFile().mkdirs();
			// The three bytes only make the file exist; the installer intent points at it by uri.
			Files.write(file.toPath(), new byte[] {1, 2, 3});
		}
		ActionBar.dispatchAction(new ActionBar(app, OfferWallStyle.BLUE), bean);
		return bean;
	}

	/** The system installs the package with a launcher activity and tells the receiver. */
	private void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		// After installPackage the package manager knows the package, and the launcher entry lets
		// a launch intent for it resolve to packageName.Main, which the test expects to be
		// started.
		shadowOf(app.getPackageManager()).installPackage(info);
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = packageName;
		launcher.activityInfo.name = packageName + ".Main";
		launcher.activityInfo.applicationInfo = info.applicationInfo;
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
	}

	/** Delivered as the system does: Robolectric's manifest receivers drop the filter's data scheme. */
	private void announce(String packageName) {
		new PackageChangedBroadcastReceiver().onReceive(app,
				new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
	}

	@Test
	public void installTapStartsTheInstallerAndTheAddedPackageIsRewardedOnce() throws Exception {
		String pkg = "com.example.offer.a1";
		AppInfo bean = tapInstall(201, pkg, false);
		// Without the file, nothing is started and the offer is not installable.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(DownloadListDataManager.getInstance().isAppInstallable(201));

		bean = tapInstall(201, pkg, true);
		File file = FileCleaner.getDownloadFile(app, bean.getDownloadUrl());
		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals(Uri.fromFile(file), installer.getData());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertTrue(DownloadListDataManager.getInstance().isAppInstallable(201));

		install(pkg);
		announce(pkg);
		// Code 7 is expected for this first install of an offered package. Then the app's launcher
		// activity starts, and both the apk and the saved entry are gone.
		TestSupport.waitFor(() -> codes.contains(7));
		assertEquals(pkg + ".Main", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertFalse(file.exists());
		assertNull(DownloadListDataManager.getInstance().getDownloadBeanByUrl(bean.getDownloadUrl()));

		// Tapping again and announcing without a new install must produce a second code, 9, for
		// the same id.
		tapInstall(201, pkg, true);
		announce(pkg);
		TestSupport.waitFor(() -> codes.size() == 2);
		assertEquals(9, (int) codes.get(1));

		// A package under id 999 that the stub never offered must produce code 8. By then the stub
		// server has received commands 2003 and 2004.
		tapInstall(999, "com.example.unoffered", true);
		install("com.example.unoffered");
		announce("com.example.unoffered");
		TestSupport.waitFor(() -> codes.size() == 3);
		assertEquals(8, (int) codes.get(2));
		assertTrue(TestSupport.server().commands().containsAll(List.of(2003, 2004)));
	}
}
