/*
 * Draws count dots in a horizontal row, filling the one at index selection dark grey and the rest
 * light grey. Each setter stores its value and invalidates, so onDraw repaints with it.
 */
package com.jaldalin.ui.widget.gallery;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.jaldalin.other.DensityUtils;

/**
 * A row of dots under the screenshot gallery, one per screenshot, the shown one darker.
 */
public class GalleryIndicator extends View {
	private int count;
	private int selection;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int radius;

	public GalleryIndicator(Context context) {
		super(context);
		radius = DensityUtils.dip2px(context, 3);
	}

	public void setCount(int count) {
		this.count = count;
		invalidate();
	}

	public void setSelection(int selection) {
		this.selection = selection;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height asks for six radii: a dot's two-radius diameter with two radii free above and
		// below.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(radius * 6, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Dots are 4 radii apart, the row centred in the view.
		float x = getWidth() / 2f - (count - 1) * radius * 2;
		for (int i = 0; i < count; i++) {
			paint.setColor(i == selection ? Color.parseColor("#666666") : Color.parseColor("#cccccc"));
			canvas.drawCircle(x + i * radius * 4, getHeight() / 2f, radius, paint);
		}
	}
}
