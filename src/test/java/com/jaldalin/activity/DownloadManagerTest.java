/*
 * Checks the download manager screen against downloads placed straight into the
 * DownloadListDataManager singleton. The list groups the downloads, and each row's button follows
 * its state. A progress broadcast updates the row's bar, and edit mode turns the buttons into
 * delete. The download helper builds each AppInfo pointing at the stub server and registers it
 * before the activity is built, so the screen finds both entries when it is set up.
 */
package com.jaldalin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.jaldalin.TestSupport;
import com.jaldalin.appdownload.DownloadReceiver;
import com.jaldalin.other.AppInfo;
import com.jaldalin.other.DensityUtils;
import com.jaldalin.other.DownloadListDataManager;
import com.jaldalin.other.DownloadStates.AppInstallState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = TestSupport.init();
	}

	/**
	 * In this test, sort 0 lands under 应用 and sort 1 under 游戏. The fixed size of 100000 bytes is
	 * the base for the remaining-size check below.
	 */
	private AppInfo download(String name, int sort, AppInstallState state) throws Exception {
		AppInfo info = new AppInfo();
		info.setName(name);
		info.setSort(sort);
		info.setSize(100000);
		info.setAppInstallState(state);
		info.setDownloadUrl(TestSupport.server().url() + "files/" + name + ".apk");
		info.setIconUrl(TestSupport.server().url() + "icons/201.png");
		DownloadListDataManager.getInstance().addDownloadBean(info);
		return info;
	}

	/**
	 * A negative child reads the row view itself, which suits group rows that are TextViews.
	 * Otherwise it reads that child of a download row, which must be a TextView or the cast fails.
	 */
	private static String text(ExpandableListView list, int row, int child) {
		View view = list.getChildAt(row);
		return ((TextView) (child < 0 ? view : ((ViewGroup) view).getChildAt(child))).getText().toString();
	}

	@Test
	public void managerGroupsTheDownloadsFollowsProgressAndDeletesInEditMode() throws Exception {
		AppInfo paused = download("a1", 0, AppInstallState.APP_DOWNLOAD_PAUSE);
		AppInfo done = download("b1", 1, AppInstallState.APP_DOWNLOADED_NOT_INSTALL);
		Intent intent = new Intent(app, jaldalinDownloadManagerActivity.class).putExtra("style", 1);
		jaldalinDownloadManagerActivity manager = Robolectric.buildActivity(jaldalinDownloadManagerActivity.class, intent).setup().get();
		ExpandableListView list = OfferWallTest.find(manager, ExpandableListView.class).get(0);
		// Rows: group 应用, its download, group 游戏, its download; a row's button is its third child.
		assertEquals("应用(1)", text(list, 0, -1));
		assertEquals("继续", text(list, 1, 2));
		assertEquals("游戏(1)", text(list, 2, -1));
		assertEquals("安装", text(list, 3, 2));

		// A progress broadcast for the paused download reaches its row's bar: 40% of 100000 bytes
		// leaves 60000.
		app.sendBroadcast(new Intent(DownloadReceiver.ACTION_DOWNLOAD_HANDLE).setPackage(app.getPackageName())
				.putExtra("type", 0).putExtra("file_url", paused.getDownloadUrl()).putExtra("progress_progress", "40"));
		OfferWallTest.idle(0);
		// The bar is child 1 of the row's child 1, and the bar's first child holds the
		// remaining-size text at index 1. These indexes follow the row layout and break if it
		// changes.
		DownloadBar bar = (DownloadBar) ((ViewGroup) ((ViewGroup) list.getChildAt(1)).getChildAt(1)).getChildAt(1);
		ViewGroup barRow = (ViewGroup) bar.getChildAt(0);
		assertEquals("剩余:" + DensityUtils.formatFileSize(app, 60000), ((TextView) barRow.getChildAt(1)).getText().toString());

		// The edit button is reached by position: the second child of the first child of the
		// content root's first child.
		View editButton = ((ViewGroup) ((ViewGroup) ((ViewGroup) manager.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0)).getChildAt(1);
		editButton.performClick();
		OfferWallTest.idle(0);
		assertEquals("删除", text(list, 1, 2));
		((ViewGroup) list.getChildAt(3)).getChildAt(2).performClick();
		OfferWallTest.idle(0);
		assertNull(DownloadListDataManager.getInstance().getDownloadBeanByUrl(done.getDownloadUrl()));
		assertEquals("游戏(0)", text(list, 2, -1));
		// A second tap leaves edit mode and restores the paused row's 继续 button.
		editButton.performClick();
		OfferWallTest.idle(0);
		assertEquals("继续", text(list, 1, 2));
	}
}
