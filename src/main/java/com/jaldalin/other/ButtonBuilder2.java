package com.jaldalin.other;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.Button;

/**
 * Builds a Button step by step; every setter returns the builder.
 */
public class ButtonBuilder2 {
	private Context context;
	private Button button;

	public ButtonBuilder2(Context context) {
		this.context = context;
		button = new Button(context);
	}

	public ButtonBuilder2 setLayoutParams(ViewGroup.LayoutParams params) {
		button.setLayoutParams(params);
		return this;
	}

	/**
	 * Plain asset images, normal first.
	 */
	public ButtonBuilder2 setBackgrounds(String normalImage, String pressedImage) {
		ResourceHelper.setButtonBackground(context, button, pressedImage, normalImage);
		return this;
	}

	/**
	 * Cached (nine-patch) asset images, pressed first.
	 */
	public ButtonBuilder2 setBackgroundImages(String pressedImage, String normalImage) {
		ResourceHelper.setCachedButtonBackground(context, button, pressedImage, normalImage);
		return this;
	}

	public ButtonBuilder2 setGravity(int gravity) {
		button.setGravity(gravity);
		return this;
	}

	public ButtonBuilder2 setTextSize(float size) {
		button.setTextSize(size);
		return this;
	}

	public ButtonBuilder2 setAllCaps(boolean allCaps) {
		button.setAllCaps(allCaps);
		return this;
	}

	public ButtonBuilder2 setTextColor(int color) {
		button.setTextColor(color);
		return this;
	}

	public Button build() {
		return button;
	}
}
