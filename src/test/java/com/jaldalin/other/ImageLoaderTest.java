/*
 * Robolectric tests that check how offer art reaches the screen. A screenshot view first shows a
 * default image, then the server's picture; later views get that picture from the memory cache
 * and, once the memory cache is cleared, from the disk cache. The tests also check that every
 * offer wall style's images load, that button backgrounds darken when pressed, and that
 * nine-patches stretch. Each test starts from an emptied BitmapCache singleton, and the pixel
 * helpers draw a background at a fixed 200 x 74 so samples compare across styles.
 */
package com.jaldalin.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.jaldalin.DianJinPlatform.OfferWallStyle;
import com.jaldalin.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * NATIVE graphics makes Bitmap and Canvas hold real pixels, which getPixel and the brightness
 * checks depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = TestSupport.init();
		// The cache is a shared singleton; without clearing it, a bitmap from an earlier test
		// could replace the 52-px default the first assertion expects.
		BitmapCache.getInstance().clear();
	}

	@Test
	public void screenshotShowsTheDefaultFirstThenTheServersImageThroughTheCaches() throws Exception {
		String url = TestSupport.server().url() + "shots/101_1.png";
		ScreenshotGalleryAdapter adapter = new ScreenshotGalleryAdapter(app, new String[] { url });
		ImageView view = (ImageView) adapter.getView(0, null, null);
		assertEquals(52, bitmapOf(view).getWidth());
		// The download finishes off this thread, so the test polls until the view's bitmap is no
		// longer the 52-px default.
		TestSupport.waitFor(() -> bitmapOf(view).getWidth() != 52);
		Bitmap shot = bitmapOf(view);
		assertEquals(120, shot.getWidth());

		// A second view for the same url must hold the very same Bitmap object, which shows it
		// came from the memory cache and not from a new decode.
		assertSame(shot, bitmapOf((ImageView) adapter.getView(0, null, null)));

		// The disk cache keeps the file under the url's last segment: a url the server does not
		// know still gets it once the memory cache is gone.
		BitmapCache.getInstance().clear();
		String unknown = TestSupport.server().url() + "gone/101_1.png";
		ImageView fromDisk = (ImageView) new ScreenshotGalleryAdapter(app, new String[] { unknown }).getView(0, null, null);
		TestSupport.waitFor(() -> bitmapOf(fromDisk).getWidth() == 120);
		// The stub server paints each image in a single colour, so any inner pixel tells the disk
		// copy apart from the default.
		assertEquals(shot.getPixel(5, 5), bitmapOf(fromDisk).getPixel(5, 5));
	}

	@Test
	public void buttonsOfEveryStyleShowNormalPressedAndInstalledArtAndNinePatchesStretch() throws Exception {
		for (OfferWallStyle style : OfferWallStyle.values()) {
			OfferWallStyleConfig config = ResourceHelper.getOfferWallStyleInfo(style);
			for (String name : new String[] { config.getNavbarImage(), config.getIndicatorImage(), config.getEditImage(),
					config.getEditClickImage(), config.getFinishImage(), config.getFinishClickImage() }) {
				// The name is the failure message, so a missing image is named in the report.
				assertNotNull(name, ResourceHelper.loadDrawable(app, name));
			}
			Button back = ButtonFactory.createButton(ButtonFactory.ButtonType.BACK, style);
			Button install = ButtonFactory.createButton(ButtonFactory.ButtonType.INSTALL, style);
			ResourceHelper.updateOfferWallButton(app, install, style, true);
			// Both samples are taken on row 37, the middle of the 74-px draw.
			int backNormal = pixel(back, 8), installNormal = pixel(install, 100);
			back.setPressed(true);
			install.setPressed(true);
			assertTrue(style + " back", brightness(pixel(back, 8)) < brightness(backNormal));
			assertTrue(style + " install", brightness(pixel(install, 100)) < brightness(installNormal));

			// Stretched, not scaled: the 2-px edge stays thin and the 1-px border is cut off.
			install.setPressed(false);
			// On the 200-px draw, x 8 lies past the 2-px edge and so matches the centre sample at
			// x 100, while x 1 falls on the edge itself.
			assertEquals(installNormal, pixel(install, 8));
			assertNotEquals(installNormal, pixel(install, 1));
			assertNotEquals(Color.BLACK, pixel(install, 100, 0));

			// With false, the background is expected to be a grey nine-patch instead of the styled
			// art checked above.
			ResourceHelper.updateOfferWallButton(app, install, style, false);
			assertTrue(install.getBackground() instanceof NinePatchDrawable);
			int grey = pixel(install, 100);
			assertTrue(Color.red(grey) == Color.green(grey) && Color.green(grey) == Color.blue(grey));
		}
	}

	private static Bitmap bitmapOf(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	private static int pixel(View view, int x) {
		return pixel(view, x, 37);
	}

	/**
	 * The view's background drawn at 200 x 74.
	 */
	private static int pixel(View view, int x, int y) {
		// The view is never laid out, so the background gets explicit bounds; this also changes
		// the bounds of the drawable the button keeps.
		Bitmap bitmap = Bitmap.createBitmap(200, 74, Bitmap.Config.ARGB_8888);
		view.getBackground().setBounds(0, 0, 200, 74);
		view.getBackground().draw(new Canvas(bitmap));
		return bitmap.getPixel(x, y);
	}

	private static int brightness(int color) {
		// Sum of the three channels, 0 to 765; only comparisons between samples use it.
		return Color.red(color) + Color.green(color) + Color.blue(color);
	}
}
