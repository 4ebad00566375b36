/*
 * Wraps one Button created in the constructor. Each setter changes that button and returns the
 * builder, so calls can be chained, and build hands the button back. Background images go through
 * ResourceHelper, which needs the stored context.
 */
package com.jaldalin.other;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.Button;

/**
 * Builds a Button step by step; every setter returns the builder.
 */
public class ButtonBuilder {
	private Context context;
	private Button button;

	public ButtonBuilder(Context context) {
		this.context = context;
		button = new Button(context);
	}

	public ButtonBuilder setLayoutParams(ViewGroup.LayoutParams params) {
		button.setLayoutParams(params);
		return this;
	}

	/**
	 * Plain asset images, normal first.
	 */
	public ButtonBuilder setBackgrounds(String normalImage, String pressedImage) {
		ResourceHelper.setButtonBackground(context, button, pressedImage, normalImage);
		return this;
	}

	/**
	 * Cached (nine-patch) asset images, pressed first.
	 */
	public ButtonBuilder setBackgroundImages(String pressedImage, String normalImage) {
		ResourceHelper.setCachedButtonBackground(context, button, pressedImage, normalImage);
		return this;
	}

	public ButtonBuilder setGravity(int gravity) {
		button.setGravity(gravity);
		return this;
	}

	public ButtonBuilder setTextSize(float size) {
		button.setTextSize(size);
		return this;
	}

	public ButtonBuilder setAllCaps(boolean allCaps) {
		button.setAllCaps(allCaps);
		return this;
	}

	public ButtonBuilder setTextColor(int color) {
		button.setTextColor(color);
		return this;
	}

	/**
	 * Returns the same instance every time, so setters called after build still change the button
	 * already handed out.
	 */
	public Button build() {
		return button;
	}
}
