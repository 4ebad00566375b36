package com.jaldalin.other;

import android.util.Base64;

/**
 * Base64 text of bytes, as they go on the wire.
 */
public class Encoder {
	public static String encode(byte[] data) {
		// NO_WRAP keeps the text on one line, with no line breaks.
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
