package com.jaldalin.other;

import android.content.Context;

/**
 * Install check (2003) for the installed app's id.
 */
public class ListRequest extends UpdateRequest {
	/**
	 * Adds nothing to UpdateRequest; the context goes straight to it.
	 */
	public ListRequest(Context context) {
		super(context);
	}
}
