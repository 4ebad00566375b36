/*
 * Builds the offer wall's buttons from a ButtonType and an OfferWallStyle, sizing each in dp
 * through DensityUtils.dip2px against DianJinPlatform.sContext. The static maps pick the per-style
 * image names for the normal and pressed states. Each private creator hands a ButtonBuilder its
 * layout params and these images. Most buttons use RelativeLayout params and so need a
 * RelativeLayout parent; the app-detail button uses LinearLayout params. The context must be set
 * before any createButton call.
 */
package com.jaldalin.other;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.jaldalin.DianJinPlatform;
import com.jaldalin.DianJinPlatform.OfferWallStyle;

import java.util.HashMap;

public class ButtonFactory {

	/**
	 * Per-style pressed and normal images for the back button, keyed by the same four styles.
	 */
	private static HashMap<OfferWallStyle, String> pressedBackgrounds = new HashMap<OfferWallStyle, String>();
	private static HashMap<OfferWallStyle, String> normalBackgrounds = new HashMap<OfferWallStyle, String>();

	/**
	 * Per-style images for the download-manager entry button. PINK maps to the files named "rosy".
	 */
	private static HashMap<OfferWallStyle, String> downloadManagerImages = new HashMap<OfferWallStyle, String>();
	private static HashMap<OfferWallStyle, String> downloadManagerPressedImages = new HashMap<OfferWallStyle, String>();
	static {
		// Fills all four maps once when the class loads, before any createButton call can read
		// them.
		initBackgrounds();
		initDownloadManagerImages();
	}

	private static void initBackgrounds() {
		pressedBackgrounds.put(OfferWallStyle.ORANGE,
				"dianjin_bt_orange_click.png");
		normalBackgrounds.put(OfferWallStyle.ORANGE, "dianjin_bt_orange.png");

		pressedBackgrounds.put(OfferWallStyle.BROWN,
				"dianjin_bt_brown_click.png");
		normalBackgrounds.put(OfferWallStyle.BROWN, "dianjin_bt_brown.png");

		pressedBackgrounds.put(OfferWallStyle.BLUE, "dianjin_bt_blue_click.png");
		normalBackgrounds.put(OfferWallStyle.BLUE, "dianjin_bt_blue.png");

		pressedBackgrounds.put(OfferWallStyle.PINK, "dianjin_bt_pink_click.png");
		normalBackgrounds.put(OfferWallStyle.PINK, "dianjin_bt_pink.png");
	}

	private static void initDownloadManagerImages() {
		downloadManagerImages.put(OfferWallStyle.BLUE,
				"dianjin_bt_download_manager_blue.png");
		downloadManagerPressedImages.put(OfferWallStyle.BLUE,
				"dianjin_bt_download_manager_blue_click.png");

		downloadManagerImages.put(OfferWallStyle.BROWN,
				"dianjin_bt_download_manager_brown.png");
		downloadManagerPressedImages.put(OfferWallStyle.BROWN,
				"dianjin_bt_download_manager_brown_click.png");

		downloadManagerImages.put(OfferWallStyle.ORANGE,
				"dianjin_bt_download_manager_orange.png");
		downloadManagerPressedImages.put(OfferWallStyle.ORANGE,
				"dianjin_bt_download_manager_orange_click.png");

		downloadManagerImages.put(OfferWallStyle.PINK,
				"dianjin_bt_download_manager_rosy.png");
		downloadManagerPressedImages.put(OfferWallStyle.PINK,
				"dianjin_bt_download_manager_rosy_click.png");
	}

	/**
	 * Returns null only if no case matches. DOWNLOAD_EDIT falls into default, which just breaks,
	 * so it still returns the edit button.
	 */
	public static Button createButton(ButtonType type, OfferWallStyle style) {
		Button button = null;
		switch (type) {
		case BACK:
			button = createBackButton(style);
			break;
		case ENTER_DOWNLOAD_MANAGER:
			button = createEnterDownloadManagerButton(style);
			break;
		case INSTALL:
			button = createInstallButton(style);
			break;
		case APP_DETAIL:
			button = createAppDetailButton();
			break;
		case DOWNLOAD_EDIT:
			button = createDownloadEditButton();

		default:
			break;
		}

		return button;
	}

	/**
	 * A 68x37 dp button pinned to the parent's right edge with a 6 dp right margin and centred
	 * vertically. It gets no background or text settings here.
	 */
	private static Button createDownloadEditButton() {
		int height = DensityUtils.dip2px(DianJinPlatform.sContext, 37);
		int width = DensityUtils.dip2px(DianJinPlatform.sContext, 68);
		LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.rightMargin = DensityUtils.dip2px(DianJinPlatform.sContext, 6);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		ButtonBuilder builder = new ButtonBuilder(DianJinPlatform.sContext);
		builder.setLayoutParams(params);
		return builder.build();
	}

	/**
	 * A 68x37 dp button on the left, with a 6 dp left margin and centred vertically. It uses the
	 * style's normal and pressed images and centred text.
	 */
	private static Button createBackButton(OfferWallStyle style) {
		Logger.log("createBackButton", "createBackButton--DianJinPlatform.sContext="
				+ DianJinPlatform.sContext);
		ButtonBuilder builder = new ButtonBuilder(DianJinPlatform.sContext);
		LayoutParams params = new RelativeLayout.LayoutParams(
				DensityUtils.dip2px(DianJinPlatform.sContext, 68),
				DensityUtils.dip2px(DianJinPlatform.sContext, 37));
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.leftMargin = DensityUtils.dip2px(DianJinPlatform.sContext, 6);

		builder.setLayoutParams(params)
				.setBackgrounds(normalBackgrounds.get(style),
						pressedBackgrounds.get(style))
				.setGravity(Gravity.CENTER);

		return builder.build();
	}

	/**
	 * 获取进入下载管理的按钮。位置在最右方
	 */
	private static Button createEnterDownloadManagerButton(OfferWallStyle style) {
		// 74 dp wide, a little wider than the back button, and the same 37 dp high.
		int width = DensityUtils.dip2px(DianJinPlatform.sContext, 74);
		int height = DensityUtils.dip2px(DianJinPlatform.sContext, 37);

		LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		// Only the right margin is set (6 dp), which together with ALIGN_PARENT_RIGHT keeps it 6
		// dp in from the right edge.
		params.setMargins(0, 0, DensityUtils.dip2px(DianJinPlatform.sContext, 6),
				0);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		ButtonBuilder builder = new ButtonBuilder(DianJinPlatform.sContext);
		builder.setLayoutParams(params).setBackgrounds(
				downloadManagerImages.get(style),
				downloadManagerPressedImages.get(style));

		return builder.build();
	}

	/**
	 * A 62x33 dp button right-aligned with an 8 dp right margin, showing white 12-size centred
	 * text with caps left off. No background images are set here.
	 */
	private static Button createInstallButton(OfferWallStyle style) {
		// 添加安装按钮
		int installBtnWidth = DensityUtils.dip2px(DianJinPlatform.sContext, 62);
		int installBtnHeight = DensityUtils.dip2px(DianJinPlatform.sContext, 33);
		int rightMargin = DensityUtils.dip2px(DianJinPlatform.sContext, 8);
		// Built from a plain ViewGroup.LayoutParams and then given relative rules, so it carries
		// only the width and height from that source.
		LayoutParams builderParams = new RelativeLayout.LayoutParams(
				new ViewGroup.LayoutParams(installBtnWidth, installBtnHeight));
		builderParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		builderParams.addRule(RelativeLayout.CENTER_VERTICAL);
		builderParams.setMargins(0, 0, rightMargin, 0);

		ButtonBuilder builder = new ButtonBuilder(DianJinPlatform.sContext);
		builder.setLayoutParams(builderParams).setTextSize(12)
				.setAllCaps(false).setGravity(Gravity.CENTER)
				.setTextColor(Color.WHITE);

		return builder.build();
	}

	/**
	 * 创建应用详情界面的按钮
	 */
	private static Button createAppDetailButton() {
		// 121x38 dp. The images are nine-patch (.9.png) files, so they can stretch to fit the
		// button.
		int width = DensityUtils.dip2px(DianJinPlatform.sContext, 121);
		int height = DensityUtils.dip2px(DianJinPlatform.sContext, 38);

		ButtonBuilder builder = new ButtonBuilder(DianJinPlatform.sContext);
		// LinearLayout params: this button is meant to sit inside a LinearLayout on the detail
		// screen. This differs from the other buttons, which use RelativeLayout rules.
		builder.setLayoutParams(new LinearLayout.LayoutParams(width, height))
				.setAllCaps(false).setTextColor(Color.BLACK)
				.setGravity(Gravity.CENTER)
				.setBackgroundImages("dianjin_app_detail_press.9.png",
						"dianjin_app_detail.9.png");

		return builder.build();
	}

	/**
	 * Selects the creator in createButton. Only BACK, ENTER_DOWNLOAD_MANAGER and INSTALL use the
	 * style argument.
	 */
	public enum ButtonType {
		BACK, ENTER_DOWNLOAD_MANAGER, INSTALL, APP_DETAIL, DOWNLOAD_EDIT;
	}
}
