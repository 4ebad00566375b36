package com.jaldalin.other;

import android.content.Context;

/**
 * Click report (2008) of one app; the reply is the app's detail.
 */
public class ClickRequest extends UpdateRequest {
	public ClickRequest(Context context) {
		// Adds nothing to UpdateRequest, so the body it builds is UpdateRequest's.
		super(context);
	}
}
