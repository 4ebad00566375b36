/*
 * Checks in one test that initialize stores the server address, app id, key and package name in
 * static fields. It then checks that showOfferWall starts the offer wall activity, and that the
 * activity built from that intent reports the requested style and portrait orientation.
 */
package com.jaldalin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.jaldalin.activity.jaldalinOfferAppActivity;
import com.jaldalin.other.DownloadStates;
import com.jaldalin.other.PlatformDataHub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DianJinPlatformTest {
	@Test
	public void initializeReadsTheHostSettingsAndShowOfferWallOpensTheWallAsAsked() throws Exception {
		// Only static state is cleared here, so initialize keeps the address it reads itself
		// instead of the test server's.
		TestSupport.reset();
		Application app = RuntimeEnvironment.getApplication();
		DianJinPlatform.initialize(app, 42, "key");
		assertEquals("http://127.0.0.1:8765/", PlatformDataHub.sServerUrl);
		assertEquals(42, PlatformDataHub.sAppId);
		assertEquals("key", PlatformDataHub.sAppKey);
		assertEquals(app.getPackageName(), DownloadStates.packageName);

		// Resets again and initializes against the test server before the wall is opened.
		TestSupport.init();
		DianJinPlatform.showOfferWall(app, DianJinPlatform.OfferWallStyle.PINK, 1);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(jaldalinOfferAppActivity.class.getName(), intent.getComponent().getClassName());
		jaldalinOfferAppActivity wall = Robolectric.buildActivity(jaldalinOfferAppActivity.class, intent).setup().get();
		assertEquals(DianJinPlatform.OfferWallStyle.PINK, wall.getStyle());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, wall.getRequestedOrientation());
	}
}
