package com.jaldalin.other;

import android.content.Context;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request to the offer server. Its envelope is built at send time from the current session, so
 * a request resent after the session is renewed carries the new one.
 */
public abstract class BaseRequest {
	/**
	 * Weak, so a request that is still pending does not keep an Activity alive.
	 */
	protected WeakReference<Context> contextRef;
	private short command;
	private byte version;

	public BaseRequest(Context context) {
		contextRef = new WeakReference<Context>(context);
	}

	public void setCommand(short command) {
		this.command = command;
	}

	public void setVersion(byte version) {
		this.version = version;
	}

	/**
	 * The request's own parameters, sent encrypted under the session key.
	 */
	protected void buildParams(JSONObject params) throws JSONException {
	}

	/**
	 * The body: buildParams' JSON encrypted under the session key; null while there is no key yet.
	 */
	protected byte[] buildBody() {
		try {
			JSONObject params = new JSONObject();
			buildParams(params);
			// The JSON is turned into UTF-8 bytes, encrypted, then encoded to text. Any failure on
			// the way yields null.
			return Encoder.encode(Encryptor.encrypt(params.toString().getBytes("UTF-8"))).getBytes();
		} catch (Exception e) {
			Logger.warn("BaseRequest", "no body: " + e);
		}
		return null;
	}

	/**
	 * The envelope: command, version, app id, session id, the sealed session key and the body.
	 */
	byte[] toBytes() throws Exception {
		JSONObject envelope = new JSONObject();
		// The short command and byte version go into the JSON as plain numbers.
		envelope.put("command", command);
		envelope.put("version", version);
		envelope.put("app_id", PlatformDataHub.sAppId);
		envelope.put("session_id", PlatformDataHub.sSessionId);
		envelope.put("key", Encryptor.sealKey());
		byte[] body = buildBody();
		// Without a body, the envelope still goes out with its other fields.
		if (body != null) {
			envelope.put("body", new String(body, "UTF-8"));
		}
		// The whole envelope is gzipped as UTF-8 JSON text.
		return GzipUtil.gzipCompress(envelope.toString().getBytes("UTF-8"));
	}
}
