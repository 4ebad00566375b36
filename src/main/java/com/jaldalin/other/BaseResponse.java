package com.jaldalin.other;

/**
 * A reply of the offer server: its "code" (0 success, 2 unknown session, 1001 new public key,
 * negative when the network failed) and the fields a subclass reads in parse.
 */
public abstract class BaseResponse {
	/**
	 * Package-private, so it is set outside the subclasses.
	 */
	int code;

	public int getCode() {
		return code;
	}

	/**
	 * Reads the reply's JSON text; called for a code of 0 or 1001.
	 */
	void parse(String data) {
	}
}
