package com.jaldalin.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * A STAND-IN for the offer server, which is an ad service and is not rebuilt here. It speaks the
 * SDK's protocol on loopback (the JDK's HTTP server) from the offers in stubs/data/offers.json:
 * each POST is a gzipped JSON envelope {command, version, app_id, session_id, key (the client's
 * session key sealed under this server's RSA key), body}; the reply is gzipped JSON with "code".
 * It also serves the files its offers name: apk bytes, icon and screenshot PNGs, and the ad pages.
 */
public class OfferServer {
	public static final int DEFAULT_PORT = 8765;

	private final HttpServer http;
	private final ExecutorService workers = Executors.newCachedThreadPool();
	private final KeyPair keys;
	private final String publicKey;
	private final JSONObject data;
	private final Map<Integer, JSONObject> apps = new HashMap<>();
	private final Map<String, Integer> apkSizes = new HashMap<>();
	private final Map<String, byte[]> images = new HashMap<>();
	/** Session id -> the AES session key the client sealed at init. */
	private final Map<String, byte[]> sessions = new ConcurrentHashMap<>();
	private final Set<Integer> activated = ConcurrentHashMap.newKeySet();
	private final List<Integer> commands = Collections.synchronizedList(new ArrayList<>());
	private volatile int fileDelay;

	public static OfferServer start(int port) throws Exception {
		return new OfferServer(port);
	}

	private OfferServer(int port) throws Exception {
		InputStream in = OfferServer.class.getResourceAsStream("/offers.json");
		try (InputStream json = in != null ? in : new FileInputStream("stubs/data/offers.json")) {
			data = new JSONObject(new String(json.readAllBytes(), UTF_8));
		}
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		keys = generator.generateKeyPair();
		publicKey = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
		JSONArray lists = data.getJSONArray("lists");
		for (int type = 0; type < lists.length(); type++) {
			JSONArray list = lists.getJSONArray(type);
			for (int i = 0; i < list.length(); i++) {
				JSONObject app = list.getJSONObject(i);
				int id = app.getInt("app_id");
				apps.put(id, app);
				apkSizes.put(app.getString("app_package"), app.getInt("app_size"));
				float hue = (id * 0.618f) % 1;
				images.put(app.getString("app_icon"), png(72, 72, Color.getHSBColor(hue, 0.7f, 0.85f)));
				JSONArray shots = app.getJSONArray("screenshots");
				for (int n = 0; n < shots.length(); n++) {
					images.put(shots.getString(n), png(240, 400, Color.getHSBColor(hue, 0.4f, 0.95f - 0.15f * n)));
				}
			}
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.setExecutor(workers);
		http.createContext("/", this::handle);
		http.start();
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public int appId() {
		return data.optInt("app_id");
	}

	public String appKey() {
		return data.optString("app_key");
	}

	public List<Integer> commands() {
		synchronized (commands) {
			return new ArrayList<>(commands);
		}
	}

	public void dropSessions() {
		sessions.clear();
	}

	public void setFileDelay(int millis) {
		fileDelay = millis;
	}

	public void resetState() {
		sessions.clear();
		activated.clear();
		commands.clear();
		fileDelay = 0;
	}

	public void stop() {
		http.stop(0);
		workers.shutdownNow();
	}

	private void handle(HttpExchange exchange) {
		try {
			String path = exchange.getRequestURI().getPath().substring(1);
			JSONObject pages = data.getJSONObject("pages");
			if ("POST".equals(exchange.getRequestMethod())) {
				byte[] request = new GZIPInputStream(exchange.getRequestBody()).readAllBytes();
				String reply = answer(new JSONObject(new String(request, UTF_8))).toString();
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
					gzip.write(reply.getBytes(UTF_8));
				}
				send(exchange, 200, "application/octet-stream", bytes.toByteArray());
			} else if (apkSizes.containsKey(path)) {
				sendApk(exchange, apkSizes.get(path));
			} else if (images.containsKey(path)) {
				send(exchange, 200, "image/png", images.get(path));
			} else if (pages.has(path)) {
				send(exchange, 200, "text/html; charset=utf-8", pages.getString(path).replace("{base}", url()).getBytes(UTF_8));
			} else {
				send(exchange, 404, "text/plain", "not found".getBytes(UTF_8));
			}
		} catch (IOException e) {
			// the client went away (a paused download)
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(exchange, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
			} catch (IOException ignored) {
			}
		} finally {
			exchange.close();
		}
	}

	/** Reads one request envelope and answers it from the data. */
	private JSONObject answer(JSONObject request) throws Exception {
		int command = request.getInt("command");
		commands.add(command);
		JSONObject reply = new JSONObject();
		if (command == 2001) {
			return init(request, reply);
		}
		byte[] key = sessions.get(request.optString("session_id"));
		if (key == null) {
			return reply.put("code", 2);
		}
		JSONObject params = new JSONObject(new String(decrypt(key, request.getString("body")), UTF_8));
		int appId = params.optInt("app_id");
		JSONObject app = apps.get(appId);
		switch (command) {
		case 2002:
			int type = params.optInt("list_type");
			JSONArray all = data.getJSONArray("lists").optJSONArray(type);
			all = all != null ? all : new JSONArray();
			JSONArray page = new JSONArray();
			int end = Math.min(all.length(), params.optInt("start") + params.optInt("len"));
			for (int i = params.optInt("start"); i < end; i++) {
				page.put(served(all.getJSONObject(i)));
			}
			return reply.put("code", 0).put("count", all.length()).put("list_type", type).put("list", page);
		case 2003:
			return reply.put("code", app == null ? 3000 : 0);
		case 2004:
			return reply.put("code", app == null ? 4004 : activated.add(appId) ? 0 : 4000);
		case 2008:
			return app == null ? reply.put("code", 3000) : served(app).put("code", 0);
		case 2009:
			return reply.put("code", 0);
		default:
			return reply.put("code", 1003);
		}
	}

	/**
	 * Init: a client holding another public key gets this server's (1001); otherwise the sealed
	 * session key opens the encrypted credentials, and right ones open a session.
	 */
	private JSONObject init(JSONObject request, JSONObject reply) throws Exception {
		JSONObject body = new JSONObject(request.optString("body", "{}"));
		String sign = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(publicKey.getBytes(UTF_8)));
		if (!publicKey.equals(body.optString("publickey")) || !sign.equals(body.optString("sign")) || !request.has("key")) {
			return reply.put("code", 1001).put("publickey", publicKey);
		}
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.DECRYPT_MODE, keys.getPrivate());
		byte[] key = rsa.doFinal(Base64.getDecoder().decode(request.getString("key")));
		JSONObject auth = new JSONObject(new String(decrypt(key, body.getString("body")), UTF_8));
		if (auth.optInt("secret_id") != appId() || !appKey().equals(auth.optString("secret_key"))) {
			return reply.put("code", 1002);
		}
		String session = UUID.randomUUID().toString();
		sessions.put(session, key);
		return reply.put("code", 0).put("session_id", session);
	}

	/** AES/CBC under the session key; the IV leads the Base64 text, as the client's Encryptor writes it. */
	private static byte[] decrypt(byte[] key, String text) throws Exception {
		byte[] data = Base64.getDecoder().decode(text);
		Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
		aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(data, 0, 16));
		return aes.doFinal(data, 16, data.length - 16);
	}

	/** A copy of the app with its urls made absolute on this server. */
	private JSONObject served(JSONObject app) throws JSONException {
		JSONObject copy = new JSONObject(app.toString());
		copy.put("app_package", url() + app.getString("app_package"));
		copy.put("app_icon", url() + app.getString("app_icon"));
		JSONArray shots = new JSONArray();
		for (int n = 0; n < app.getJSONArray("screenshots").length(); n++) {
			shots.put(url() + app.getJSONArray("screenshots").getString(n));
		}
		return copy.put("screenshots", shots);
	}

	/** app_size bytes; "Range: bytes=N-" gets the rest from N (206); sleeps fileDelay per 8 KB. */
	private void sendApk(HttpExchange exchange, int size) throws Exception {
		String range = exchange.getRequestHeaders().getFirst("Range");
		int from = range != null && range.startsWith("bytes=") ? Integer.parseInt(range.substring(6, range.indexOf('-'))) : 0;
		if (from >= size) {
			exchange.sendResponseHeaders(416, -1);
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
		if (range != null) {
			exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (size - 1) + "/" + size);
		}
		exchange.sendResponseHeaders(range != null ? 206 : 200, size - from);
		OutputStream out = exchange.getResponseBody();
		byte[] chunk = new byte[8192];
		for (int pos = from; pos < size; pos += chunk.length) {
			int n = Math.min(chunk.length, size - pos);
			for (int i = 0; i < n; i++) {
				chunk[i] = (byte) (pos + i);
			}
			out.write(chunk, 0, n);
			out.flush();
			if (fileDelay > 0) {
				Thread.sleep(fileDelay);
			}
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
	}

	private static byte[] png(int width, int height, Color color) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, width, height);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	public static void main(String[] args) throws Exception {
		OfferServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
		System.out.println("offer server stand-in at " + server.url() + " (app id " + server.appId()
				+ ", app key " + server.appKey() + ")");
	}
}
