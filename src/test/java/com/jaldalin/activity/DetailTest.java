/*
 * Drives the offer wall to an offer's detail screen under Robolectric. It waits for the first list
 * to fill from the stub server, expands row 1 and clicks that row's view 10100, then builds the
 * detail activity from the intent the wall started. It checks the detail view's title, the
 * screenshot gallery and its indicator count, and toggling the description between its short and
 * expanded views. Finally the back button must finish the screen. The wall helpers come from
 * OfferWallTest, and TestSupport.init must run first.
 */
package com.jaldalin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.jaldalin.TestSupport;
import com.jaldalin.ui.widget.gallery.GalleryIndicator;
import com.jaldalin.ui.widget.xlist.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = TestSupport.init();
	}

	@Test
	public void detailShowsTheServersDetailTogglesTheDescriptionAndCloses() throws Exception {
		ActivityController<jaldalinOfferAppActivity> wall = OfferWallTest.open(app);
		XListView apps = OfferWallTest.lists(wall.get()).get(0);
		// Row 0 is the list header, so row 1 is the first offer. The wait makes sure the first
		// page of 10 is bound before any row is clicked.
		TestSupport.waitFor(() -> OfferWallTest.items(apps) == 10);
		apps.getChildAt(1).findViewById(10102).performClick();
		// Running the looper work already due lays out the expanded row before its view 10100 is
		// clicked.
		OfferWallTest.idle(0);
		apps.getChildAt(1).findViewById(10100).performClick();
		// The wall only records the intent it started, so the detail activity is built here from
		// that intent.
		Intent intent = shadowOf(wall.get()).getNextStartedActivity();
		jaldalinDetailActivity detail = Robolectric.buildActivity(jaldalinDetailActivity.class, intent).setup().get();
		DetailView view = jaldalinDetailActivity.getDetailView(detail);

		// The first offer of type 1 has two screenshots and a description of more than 80 characters.
		assertEquals("微聊", view.titleView.getText().toString());
		TestSupport.waitFor(() -> view.screenshotGallery.getCount() == 2);
		// The indicator keeps its page count in a private field, so reflection reads it and
		// compares it with the gallery's two screenshots.
		Field count = GalleryIndicator.class.getDeclaredField("count");
		count.setAccessible(true);
		assertEquals(2, count.get(view.galleryIndicator));
		assertTrue(view.introTextView.getText().toString().startsWith("微聊：界面简洁"));
		assertEquals(View.VISIBLE, view.introTextView.getVisibility());
		assertEquals("+展开", view.expandButton.getText().toString());
		// Each click swaps which text view is visible and flips the button label, so two clicks
		// return to the starting state.
		view.expandButton.performClick();
		assertEquals(View.VISIBLE, view.introExpandedTextView.getVisibility());
		assertEquals(View.GONE, view.introTextView.getVisibility());
		assertEquals("-收缩", view.expandButton.getText().toString());
		view.expandButton.performClick();
		assertEquals("+展开", view.expandButton.getText().toString());
		assertEquals(View.GONE, view.introExpandedTextView.getVisibility());

		view.backButton.performClick();
		assertTrue(detail.isFinishing());
	}
}
