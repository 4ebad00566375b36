/*
 * Builds the text views used on the offer wall screens, each with fixed text size, colour and
 * layout. createView maps a ViewType to one of five creators. Most creators are also public and
 * can be called directly, while the detail-module title is reached only through createView.
 * Dimensions are turned from dp to pixels, via TypedValue for the title and DensityUtils.dip2px
 * for the app name. navbarImages maps each style to a navbar image and is filled lazily the first
 * time a title view is made.
 */
package com.jaldalin.other;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.jaldalin.DianJinPlatform;
import com.jaldalin.DianJinPlatform.OfferWallStyle;

import java.util.HashMap;

/**
 * Builds styled TextViews for the offer wall screens through TextViewBuilder, using
 * DianJinPlatform.sContext, which must be set before any create call.
 */
public class TextViewFactory {
	/**
	 * Starts empty and is filled by initNavbarImages the first time createTitleView runs.
	 */
	private static HashMap<DianJinPlatform.OfferWallStyle, String> navbarImages = new HashMap<DianJinPlatform.OfferWallStyle, String>();

	/**
	 * 获取不同样式的TextView。
	 */
	public static TextView createView(ViewType type) {
		TextView view = null;
		switch (type) {
		case TITLE:
			view = createTitleView();
			break;
		case OFFERWALL_ITEM_APPNAME:
			view = createItemAppNameView();
			break;
		case REMAIN_FILE_SIZE:
			view = createRemainFileSizeView();
			break;
		case APPSUMMARY:
			view = createAppSummaryView();
			break;
		case DETAIL_MODULE_TITLE:
			view = createDetailModuleTitleView();
			break;
		default:
			break;
		}
		return view;
	}

	public static TextView createTitleView() {
		// Fills the map only once, while it is still empty.
		if (navbarImages.isEmpty()) {
			initNavbarImages();
		}

		TextViewBuilder builder = new TextViewBuilder(DianJinPlatform.sContext);
		// Unlike the other views, this uses TypedValue.applyDimension; the int cast truncates, so
		// 45 dp at a 1.5 density gives 67 px.
		int height = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 45,
				DianJinPlatform.sContext.getResources().getDisplayMetrics());
		// Full parent width and centred in a RelativeLayout, so it must go into a RelativeLayout
		// parent.
		LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, height);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		params.topMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 6,
				DianJinPlatform.sContext.getResources().getDisplayMetrics());
		builder.setTextSize(18);
		builder.setTextColor(Color.WHITE);
		builder.setGravity(Gravity.CENTER);
		builder.setLayoutParams(params);

		return builder.build();
	}

	public static TextView createItemAppNameView() {
		// 167x20 dp with a 6.67 dp left margin and 1.34 dp right and bottom margins. Long app
		// names are cut at the end with an ellipsis.
		int width = DensityUtils.dip2px(DianJinPlatform.sContext, 167);
		int height = DensityUtils.dip2px(DianJinPlatform.sContext, 20);
		int left = DensityUtils.dip2px(DianJinPlatform.sContext, 6.67f);
		int top = DensityUtils.dip2px(DianJinPlatform.sContext, 5);
		int right = DensityUtils.dip2px(DianJinPlatform.sContext, 1.34f);
		int bottom = DensityUtils.dip2px(DianJinPlatform.sContext, 1.34f);
		// The relative params are built from a plain ViewGroup.LayoutParams, so they carry only
		// the width and height.
		LayoutParams params = new RelativeLayout.LayoutParams(
				new ViewGroup.LayoutParams(width, height));
		params.setMargins(left, top, right, bottom);

		TextViewBuilder builder = new TextViewBuilder(DianJinPlatform.sContext);
		builder.init().setTextSize(16).setTextColor(Color.BLACK)
				.setEllipsize(TextUtils.TruncateAt.END).setLayoutParams(params);

		return builder.build();
	}

	public static TextView createRemainFileSizeView() {
		TextViewBuilder builder = new TextViewBuilder(DianJinPlatform.sContext);
		// Grey 11-size text with no layout params set here, so the parent's defaults apply.
		builder.init().setTextSize(11)
				.setTextColor(Color.rgb(140, 139, 139));

		return builder.build();
	}

	private static void initNavbarImages() {
		navbarImages.put(OfferWallStyle.BLUE, "dianjin_navbar_blue.png");
		navbarImages.put(OfferWallStyle.BROWN, "dianjin_navbar_brown.png");
		navbarImages.put(OfferWallStyle.ORANGE, "dianjin_navbar_orange.png");
		navbarImages.put(OfferWallStyle.PINK, "dianjin_navbar_pink.png");
	}

	public static TextView createAppSummaryView() {
		TextViewBuilder builder = new TextViewBuilder(DianJinPlatform.sContext);
		// The same grey and size as the remaining-size view, plus end ellipsizing. Unlike the
		// app-name and size views, it does not call init() first.
		builder.setTextSize(11).setTextColor(Color.rgb(140, 139, 139))
		.setEllipsize(TextUtils.TruncateAt.END);

		return builder.build();
	}

	private static TextView createDetailModuleTitleView() {
		TextViewBuilder builder = new TextViewBuilder(DianJinPlatform.sContext);
		builder.setTextColor(Color.BLACK);
		builder.setTextSize(18);
		// Plain ViewGroup params that wrap the content, so this title fits any parent layout.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		builder.setLayoutParams(params);
		return builder.build();
	}

	/**
	 * Selects the creator used by createView.
	 */
	public enum ViewType {
		TITLE, OFFERWALL_ITEM_APPNAME, REMAIN_FILE_SIZE, APPSUMMARY, DETAIL_MODULE_TITLE;
	}

}
