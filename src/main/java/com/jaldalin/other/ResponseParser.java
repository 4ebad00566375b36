package com.jaldalin.other;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

import org.json.JSONObject;

/**
 * Sends a request to the offer server (an HTTP POST of the gzipped envelope) and reads the gzipped
 * JSON reply into a response of the given class.
 */
public class ResponseParser {
	public static BaseResponse parse(BaseRequest request, Class<? extends BaseResponse> type) {
		BaseResponse response;
		try {
			// The response class needs a no-argument constructor; without one the call throws
			// instead of returning code -1.
			response = type.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
		try {
			URL url = new URL(PlatformDataHub.sServerUrl);
			// A mobile network behind the carrier's proxy goes through it.
			HttpURLConnection conn = (HttpURLConnection) (DeviceUtils.isMobileProxyActive(request.contextRef.get())
					? url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(
							android.net.Proxy.getDefaultHost(), android.net.Proxy.getDefaultPort())))
					: url.openConnection());
			// 15 s to connect, 30 s for each read.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			OutputStream out = conn.getOutputStream();
			out.write(request.toBytes());
			out.close();
			String text = new String(GzipUtil.gzipDecompress(readAll(conn.getInputStream())), "UTF-8");
			response.code = new JSONObject(text).getInt("code");
			// Other codes come back with only the code set.
			if (response.code == 0 || response.code == 1001) {
				response.parse(text);
			}
		} catch (Exception e) {
			Logger.warn("ResponseParser", "request failed: " + e);
			// -1 covers any failure of URL, connection, gzip or JSON.
			response.code = -1;
		}
		return response;
	}

	/**
	 * Reads the stream to its end and closes it.
	 */
	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) != -1;) {
			bytes.write(buf, 0, n);
		}
		// Closed only after a full read; when a read throws, closing is left to the caller.
		in.close();
		return bytes.toByteArray();
	}
}
