package com.jaldalin.ui.widget.gallery;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * Screenshot gallery that moves one page per fling instead of sliding through several.
 */
@SuppressWarnings("deprecation")
public class PageGallery extends Gallery {

	public PageGallery(Context context) {
		super(context);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A fling to the right shows the previous page, to the left the next one.
		onKeyDown(velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
		// The key press moves exactly one item; super is not called, so Gallery's own fling never
		// runs.
		return true;
	}
}
