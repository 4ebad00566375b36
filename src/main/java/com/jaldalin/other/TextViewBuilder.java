/*
 * Builds a TextView through chained calls on one builder. The constructor starts a view, each
 * setter applies one property to it at once and returns the builder, and build hands back that
 * same view. Calling init again starts a fresh view, so one builder can make several; without
 * init, later setters keep changing the view already returned.
 */
package com.jaldalin.other;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Builds a TextView step by step; every setter returns the builder.
 */
public class TextViewBuilder {
	private Context context;
	private TextView view;

	public TextViewBuilder(Context context) {
		this.context = context;
		init();
	}

	/**
	 * Starts a new TextView.
	 */
	public TextViewBuilder init() {
		// Replaces the held view, so a view built earlier keeps its settings.
		view = new TextView(context);
		return this;
	}

	public TextViewBuilder setTextSize(float size) {
		view.setTextSize(size);
		return this;
	}

	public TextViewBuilder setTextColor(int color) {
		view.setTextColor(color);
		return this;
	}

	public TextViewBuilder setGravity(int gravity) {
		view.setGravity(gravity);
		return this;
	}

	public TextViewBuilder setEllipsize(TextUtils.TruncateAt where) {
		view.setEllipsize(where);
		return this;
	}

	public TextViewBuilder setLayoutParams(ViewGroup.LayoutParams params) {
		view.setLayoutParams(params);
		return this;
	}

	public TextViewBuilder text(CharSequence text) {
		view.setText(text);
		return this;
	}

	/**
	 * Puts the drawable left of the text.
	 */
	public TextViewBuilder icon(Drawable icon) {
		view.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
		return this;
	}

	public TextView build() {
		return view;
	}
}
