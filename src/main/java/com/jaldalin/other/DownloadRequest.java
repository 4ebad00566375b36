package com.jaldalin.other;

import android.content.Context;

/**
 * Download report (2009); it carries no parameters of its own.
 */
public class DownloadRequest extends BaseRequest {
	/**
	 * Adds nothing to BaseRequest; the context goes straight to it.
	 */
	public DownloadRequest(Context context) {
		super(context);
	}
}
