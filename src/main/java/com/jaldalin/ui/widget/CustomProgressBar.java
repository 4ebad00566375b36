package com.jaldalin.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.jaldalin.activity.DownloadBar;

/**
 * A download's progress: a grey track with a fill in the offer wall style's colour.
 */
public class CustomProgressBar extends View {
	/** In the order of DownloadBar.ProgressColor: blue, brown, pink, orange (as ActionBar's colours). */
	private static final int[] COLORS = { Color.rgb(0, 118, 214), Color.rgb(134, 72, 40),
			Color.rgb(206, 73, 119), Color.rgb(116, 175, 37) };
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private final int color;
	private float progress;

	public CustomProgressBar(Context context, DownloadBar.ProgressColor color) {
		super(context);
		// Indexed by ordinal, so ProgressColor's order and count must match COLORS.
		this.color = COLORS[color.ordinal()];
	}

	/**
	 * @param percent 0 to 100
	 */
	public void setProgress(float percent) {
		progress = percent;
		// Only requests a redraw; onDraw uses the new value at the next frame.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A corner radius of half the height gives both bars round ends.
		float radius = getHeight() / 2f;
		rect.set(0, 0, getWidth(), getHeight());
		paint.setColor(Color.rgb(211, 215, 212));
		canvas.drawRoundRect(rect, radius, radius, paint);
		// The fill reuses the track's rect with only its right edge moved: at 40 percent of 200 px
		// it ends at 80 px.
		rect.right = getWidth() * progress / 100;
		paint.setColor(color);
		canvas.drawRoundRect(rect, radius, radius, paint);
	}
}
