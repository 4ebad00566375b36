package com.jaldalin.other;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Builds a TextView step by step; every setter returns the builder.
 */
public class ButtonBuilder {
	private Context context;
	private TextView view;

	public ButtonBuilder(Context context) {
		this.context = context;
		init();
	}

	/**
	 * Starts a new TextView.
	 */
	public ButtonBuilder init() {
		view = new TextView(context);
		return this;
	}

	public ButtonBuilder setTextSize(float size) {
		view.setTextSize(size);
		return this;
	}

	public ButtonBuilder setTextColor(int color) {
		view.setTextColor(color);
		return this;
	}

	public ButtonBuilder setGravity(int gravity) {
		view.setGravity(gravity);
		return this;
	}

	public ButtonBuilder setEllipsize(TextUtils.TruncateAt where) {
		view.setEllipsize(where);
		return this;
	}

	public ButtonBuilder setLayoutParams(ViewGroup.LayoutParams params) {
		view.setLayoutParams(params);
		return this;
	}

	public ButtonBuilder text(CharSequence text) {
		view.setText(text);
		return this;
	}

	/**
	 * Puts the drawable left of the text.
	 */
	public ButtonBuilder icon(Drawable icon) {
		view.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
		return this;
	}

	public TextView build() {
		return view;
	}
}
