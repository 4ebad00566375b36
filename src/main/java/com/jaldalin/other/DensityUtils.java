package com.jaldalin.other;

import android.content.Context;
import android.text.format.Formatter;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Converts dp to pixels and formats sizes and dates for display.
 */
public class DensityUtils {
	public static int dip2px(Context context, float dp) {
		// Rounds to the nearest pixel. For example, 43 dp at density 1.5 is 64.5 + 0.5, which
		// gives 65.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static String formatFileSize(Context context, long size) {
		return Formatter.formatFileSize(context, size);
	}

	/**
	 * @param time
	 *            seconds since 1970, as the server gives app_time
	 */
	public static String formatTime(long time) {
		// Seconds are multiplied as a long to get milliseconds. The date is shown in the device's
		// time zone.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time * 1000));
	}
}
