/*
 * Loads images from the app's assets and builds them into button backgrounds whose picture follows
 * the pressed, disabled and normal states. Images are either decoded fresh through loadDrawable or
 * taken from DrawableCache, and loadBitmap picks a high-density variant on dense screens. Static
 * tables hold banner image names for four banner styles and per-style offer-wall configurations.
 * updateOfferWallButton uses these configurations to choose the images for an enabled or an
 * installed button.
 */
package com.jaldalin.other;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Button;

import com.jaldalin.DianJinPlatform.OfferWallStyle;
import com.jaldalin.OfferBanner.OfferBannerStyle;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class ResourceHelper {

	/**
	 * Filled by the static block when the class is first used.
	 */
	public static HashMap<OfferBannerStyle, String> bannerImageNames;
	private static HashMap<DownloadStates.AppInstallState, String> styleImageNames;
	private static HashMap<OfferWallStyle, OfferWallStyleConfig> offerWallStyleInfos;
	private static AssetManager assets;


	static {
		initBannerImages();
		styleImageNames = new HashMap<DownloadStates.AppInstallState, String>();
		offerWallStyleInfos = new HashMap<OfferWallStyle, OfferWallStyleConfig>();

	}

	/**
	 * Returns null if the asset cannot be opened.
	 */
	public static Drawable loadDrawable(Context context, String fileName) {
		// The AssetManager from the first context passed is kept and reused for all later loads.
		if (assets == null) {
			assets = context.getResources().getAssets();
		}
		InputStream stream = null;
		Drawable drawable = null;
		try {
			stream = assets.open(fileName);
			Bitmap bitmap = BitmapFactory.decodeStream(stream);
			drawable = new BitmapDrawable(bitmap);
		} catch (IOException e) {
			// A missing asset is printed and null is returned; the stream is still closed in
			// finally.
			e.printStackTrace();
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return drawable;
	}

	/**
	 * @param fileName
	 *            png name
	 */
	public static Bitmap loadBitmap(Context context, String fileName) {
		if (assets == null) {
			assets = context.getResources().getAssets();
		}
		InputStream stream = null;
		Bitmap bitmap = null;
		try {
			DisplayMetrics dm = new DisplayMetrics();
			Display display = ((WindowManager) context.getApplicationContext()
					.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			display.getMetrics(dm);

			// Above density 1.5 every ".png" in the name gains "_x", so "icon.png" becomes
			// "icon_x.png". If that file cannot be opened, the result is null.
			if (dm.density > 1.5) {
				fileName = fileName.replace(".png", "_x.png");
			}
			stream = assets.open(fileName);
			bitmap = BitmapFactory.decodeStream(stream);
			Logger.info("ResourceHelper", "bitmap.getDensity()=" + bitmap.getDensity());
			Logger.info("ResourceHelper", "dm.density=" + dm.density);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	public static void updateOfferWallButton(Context context, Button button, OfferWallStyle style, boolean isEnable) {
		button.setEnabled(isEnable);
		// An enabled button gets the cached press and normal pair. A disabled one shows the
		// style's installed image as a single background, and a failed lookup leaves the old
		// background in place.
		if (isEnable) {
			setCachedButtonBackground(context, button, getOfferWallStyleInfo(style).getBackgroundPressImage(),
					getOfferWallStyleInfo(style).getBackgroundImage());
		} else {
			try {
				button.setBackgroundDrawable(DrawableCache.getDrawable(context, getOfferWallStyleInfo(style).getInstalledImage()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void setButtonBackground(Context context, Button button, String pressedImg, String normalImg) {
		setButtonStates(context, button, pressedImg, normalImg, null);
	}

	public static void setButtonStates(Context context, Button button, String pressImage, String normalImage,
			String disableImage) {
		// StateListDrawable uses the first entry whose states match. Pressed-and-enabled goes
		// first, disabled next, and the empty state set, which matches anything, last, so a
		// disabled button that is pressed shows the disabled image. An empty name adds no entry.
		StateListDrawable stateListDrawable = new StateListDrawable();
		Drawable drawable;
		if (!TextUtils.isEmpty(pressImage)) {
			drawable = loadDrawable(context, pressImage);
			stateListDrawable.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled },
					drawable);
		}
		if (!TextUtils.isEmpty(disableImage)) {
			drawable = loadDrawable(context, disableImage);
			stateListDrawable.addState(new int[] { -android.R.attr.state_enabled }, drawable);
		}
		if (!TextUtils.isEmpty(normalImage)) {
			drawable = loadDrawable(context, normalImage);
			stateListDrawable.addState(new int[] {}, drawable);
		}
		button.setBackgroundDrawable(stateListDrawable);
	}

	public static StateListDrawable createStateDrawable(Context context, String pressedImg, String normalImg, String disabledImg) {
		// Same state order as setButtonStates, but the drawable is returned instead of being set
		// on a button.
		StateListDrawable stateListDrawable = new StateListDrawable();
		Drawable drawable;
		if (!TextUtils.isEmpty(pressedImg)) {
			drawable = loadDrawable(context, pressedImg);
			stateListDrawable.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled },
					drawable);
		}
		if (!TextUtils.isEmpty(disabledImg)) {
			drawable = loadDrawable(context, disabledImg);
			stateListDrawable.addState(new int[] { -android.R.attr.state_enabled }, drawable);
		}
		if (!TextUtils.isEmpty(normalImg)) {
			drawable = loadDrawable(context, normalImg);
			stateListDrawable.addState(new int[] {}, drawable);
		}
		return stateListDrawable;
	}

	public static StateListDrawable createTwoStateDrawable(Context context, String pressedImg, String normalImg) {
		return createStateDrawable(context, pressedImg, normalImg, null);
	}

	public static void setCachedButtonBackground(Context context, Button button, String pressedImg, String normalImg) {
		setCachedButtonStates(context, button, pressedImg, normalImg, null);
	}

	public static void setCachedButtonStates(Context context, Button button, String pressedImage, String normalImage,
			String disableImage) {
		StateListDrawable stateListDrawable = new StateListDrawable();
		Drawable drawable;
		// One try covers all three lookups, so a failure skips the remaining states, yet the
		// button still receives the partly built drawable.
		try {
			if (!TextUtils.isEmpty(pressedImage)) {
				drawable = DrawableCache.getDrawable(context, pressedImage);
				stateListDrawable.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled },
						drawable);
			}
			if (!TextUtils.isEmpty(disableImage)) {
				drawable = DrawableCache.getDrawable(context, disableImage);
				stateListDrawable.addState(new int[] { -android.R.attr.state_enabled }, drawable);
			}
			if (!TextUtils.isEmpty(normalImage)) {
				drawable = DrawableCache.getDrawable(context, normalImage);
				stateListDrawable.addState(new int[] {}, drawable);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		button.setBackgroundDrawable(stateListDrawable);

	}

	public static String getBannerPressedImage(OfferBannerStyle offerBannerStyle) {
		// The style argument is not used; every banner style gets the same image names.
		return "dianjin_uninstalled_press.png";
	}

	public static String getBannerNormalImage(OfferBannerStyle offerBannerStyle) {
		return "dianjin_uninstalled_normal.png";
	}

	public static OfferWallStyleConfig getOfferWallStyleInfo(OfferWallStyle style) {
		OfferWallStyleConfig config = offerWallStyleInfos.get(style);
		// A config built on a miss is not stored in the map, so each miss builds and styles a new
		// one.
		if (null == config) {
			config = new OfferWallStyleConfig();
			config.applyStyle(style);
		}
		return config;
	}

	private static void initBannerImages() {
		if (null == bannerImageNames) {
			bannerImageNames = new HashMap<OfferBannerStyle, String>();
		}
		bannerImageNames.put(OfferBannerStyle.BLUE, "dianjin_navbar_blue.png");
		bannerImageNames.put(OfferBannerStyle.BROWN, "dianjin_navbar_brown.png");
		bannerImageNames.put(OfferBannerStyle.PINK, "dianjin_navbar_pink.png");
		bannerImageNames.put(OfferBannerStyle.ORANGE, "dianjin_navbar_orange.png");

	}
	

}
