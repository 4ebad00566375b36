/*
 * Runs web-service tasks at once while the session is usable and queues them while a new session
 * is fetched. When a reply carries code 2, handleRequest closes execution, fetches a session
 * through an init request made with a fresh encryption key, then sends the request again.
 * flushPendingTasks reopens execution and runs the queued tasks after every outcome of the fetch.
 */
package com.jaldalin.other;

import android.content.Context;
import android.content.SharedPreferences;

import com.jaldalin.DianJinPlatform;

import java.util.LinkedList;
import java.util.Queue;

public class RequestHelper {

	private static Queue<WebServiceTask> pendingTasks = new LinkedList<WebServiceTask>();
	private static volatile boolean sessionReady = true;
	private static int retryCount = 0;

	public static <T> void execute(WebServiceTask<T> webServiceTask) {
		// The queue's lock makes the check and the add one step against flushPendingTasks.
		synchronized (pendingTasks) {
			if (sessionReady) {
				webServiceTask.run();
			} else {
				pendingTasks.add(webServiceTask);
			}
		}
	}

	public static BaseResponse handleRequest(BaseRequest request,
			BaseResponse resp) {

		BaseResponse baseResponse = resp;
		// Code 2 starts the session renewal; if the fetch fails, the original reply is returned
		// unchanged.
		if (2 == resp.getCode()) {
			sessionReady = false;
			if (fetchSessionId()) {
				baseResponse = retryRequest(request, resp);
				sessionReady = true;
			}
		}

		return baseResponse;
	}

	private static synchronized boolean fetchSessionId() {
		boolean isSuccess = true;
		// Threads that waited on this lock find sessionReady already set by the first fetch's
		// flush, and return true without another init request.
		if (sessionReady) {
			return true;
		}
		PlatformDataHub.sEncryptKey = Encryptor.generateKey();
		InitResponse sessionIdResp = (InitResponse) RequestFactory
				.createInitRequest();
		switch (sessionIdResp.getCode()) {
		case 0:
			Logger.info("fetchSessionId finish!");
			retryCount = 0;
			flushPendingTasks();
			break;

		case 1001:
			// Each 1001 reply stores the current public key and tries again. Counts 0 through 4
			// recurse, so at most six init requests are made before failing, and the count is
			// reset for the next fetch.
			if (retryCount < 5) {
				++retryCount;
				savePublicKey();
				isSuccess = fetchSessionId();
			} else {
				retryCount = 0;
				isSuccess = false;
				flushPendingTasks();
				Logger.error("fetchSessionId fail 5 times! error:"
						+ sessionIdResp.getCode());
			}
			break;

		default:
			isSuccess = false;
			// Other errors reopen execution too; the pending tasks then get their own replies.
			flushPendingTasks();
			Logger.warn("RequestHelper", "requestSessionId "
					+ "errorCode=" + sessionIdResp.getCode());
			break;

		}

		return isSuccess;

	}

	private static void savePublicKey() {
		SharedPreferences.Editor editor = DianJinPlatform.sContext.getSharedPreferences("publickey",
				Context.MODE_PRIVATE).edit();
		Logger.info("getPublicKey", "savePublicKey--->PlatformDataHub.sPublicKey=" + PlatformDataHub.sPublicKey);
		editor.putString("key", PlatformDataHub.sPublicKey);
		editor.commit();
		Logger.info("savePublicKey Key=" + PlatformDataHub.sPublicKey);
	}

	/**
	 * Reopens execution and starts the queued tasks, under the queue's lock so that no task is
	 * queued after the flush.
	 */
	private static void flushPendingTasks() {
		synchronized (pendingTasks) {
			sessionReady = true;
			while (!pendingTasks.isEmpty()) {
				WebServiceTask webServiceTask = pendingTasks.poll();
				webServiceTask.run();
			}
		}
	}

	private static BaseResponse retryRequest(BaseRequest request,
			BaseResponse resp) {
		// Builds a new reply of the same class as the failed one from the same request.
		return ResponseParser.parse(request,
				resp.getClass());
	}

}
