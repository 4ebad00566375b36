package com.jaldalin.other;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply to init (2001): code 0 opens a session, 1001 hands the server's public key.
 */
public class InitResponse extends BaseResponse {
	@Override
	void parse(String data) {
		try {
			JSONObject body = new JSONObject(data);
			// 1001 carries only the public key, any other code the session id. ResponseParser
			// calls this only for 0 and 1001.
			if (code == 1001) {
				PlatformDataHub.sPublicKey = body.getString("publickey");
			} else {
				PlatformDataHub.sSessionId = body.getString("session_id");
			}
		} catch (JSONException e) {
			Logger.warn("InitResponse", "bad reply: " + e);
		}
	}
}
