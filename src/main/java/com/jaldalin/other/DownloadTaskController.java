/*
 * Keeps one download task per url in a map guarded by the controller's lock. add, resume and
 * delete set a task's state and hand the task to the TaskManager worker, where execute fetches the
 * file; pause only changes the state that the worker's read loop polls. Each change is broadcast
 * to DownloadReceiver through send, as a numbered type with the url, and is shown in a
 * notification. A run that ends or fails is dropped from the map by finish.
 */
package com.jaldalin.other;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.jaldalin.appdownload.DownloadReceiver;
import com.jaldalin.webservice.WebServiceListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * The download service's tasks: each url's file is fetched over HTTP on a TaskManager worker, and
 * what happens is broadcast to DownloadReceiver and shown in a notification.
 */
public class DownloadTaskController {
	/**
	 * States of a task: the worker downloads only while RUNNING, pause and delete set the next two
	 * from outside, and DONE marks a run that is over.
	 */
	private static final int RUNNING = 0, PAUSED = 1, DELETED = 2, DONE = 3;
	private static final String CHANNEL = "dianjin_download";
	/**
	 * Least time between two progress broadcasts of one download.
	 */
	private static final long PROGRESS_INTERVAL = 300;

	private Context context;
	private NotificationManager notificationManager;
	private Map<String, DownloadTask> tasks = new HashMap<String, DownloadTask>();

	public DownloadTaskController(Context context) {
		this.context = context;
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= 26) {
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL, "下载",
					NotificationManager.IMPORTANCE_LOW));
		}
	}

	public synchronized boolean hasTask(String url) {
		return tasks.containsKey(url);
	}

	/**
	 * A file already downloaded is reported with error code 4 instead.
	 */
	public synchronized void add(String url, String name) {
		// Checked before any task exists, so a complete file is not fetched again; the error goes
		// out as type 99.
		if (FileCleaner.hasDownloadFile(context, url)) {
			send(99, url, new Intent().putExtra("error_code", 4));
			return;
		}
		DownloadTask task = new DownloadTask(url, name);
		tasks.put(url, task);
		send(6, url, new Intent().putExtra("is_waiting", false));
		TaskManager.getInstance().execute(task);
	}

	public synchronized void pause(String url) {
		DownloadTask task = tasks.get(url);
		// Only a running task can pause; the worker sees the new state at its next read and leaves
		// its loop.
		if (task != null && task.state == RUNNING) {
			task.state = PAUSED;
		}
	}

	/**
	 * Goes on from the bytes on disk, also for a download of an earlier run.
	 */
	public synchronized void resume(String url) {
		DownloadTask task = tasks.get(url);
		// With no entry, as after a restart, the new task has no name and takes its title from the
		// file name.
		if (task == null) {
			task = new DownloadTask(url, null);
			tasks.put(url, task);
		}
		task.state = RUNNING;
		send(5, url, new Intent().putExtra("is_waiting", false));
		TaskManager.getInstance().execute(task);
	}

	/**
	 * Stops the download and removes its file.
	 */
	public synchronized void delete(String url) {
		// Removed at once so hasTask turns false; a url with no entry still gets a throwaway task
		// so the worker deletes its file.
		DownloadTask task = tasks.remove(url);
		if (task == null) {
			task = new DownloadTask(url, null);
		}
		task.state = DELETED;
		TaskManager.getInstance().execute(task);
	}

	public synchronized void startAll() {
		for (DownloadTask task : tasks.values()) {
			if (task.state == PAUSED) {
				resume(task.url);
			}
		}
	}

	public synchronized void stopAll() {
		for (String url : tasks.keySet()) {
			pause(url);
		}
	}

	private void send(int type, String url, Intent intent) {
		intent.setAction(DownloadReceiver.ACTION_DOWNLOAD_HANDLE);
		intent.setPackage(context.getPackageName());
		intent.putExtra("type", type);
		intent.putExtra("file_url", url);
		context.sendBroadcast(intent);
	}

	private synchronized void finish(DownloadTask task) {
		task.state = DONE;
		// Removes only this very task, so a newer task added for the same url in the meantime
		// stays in the map.
		if (tasks.get(task.url) == task) {
			tasks.remove(task.url);
		}
	}

	private class DownloadTask implements Task {
		String url;
		/**
		 * Volatile because pause and delete set it on other threads while the worker reads it in
		 * its loop.
		 */
		volatile int state = RUNNING;
		float progress;
		/**
		 * Sent with type 99 on failure: 3, unless download finds too little space and sets 1.
		 */
		int errorCode = 3;
		NotificationInfo info = new NotificationInfo();

		DownloadTask(String url, String name) {
			this.url = url;
			info.url = url;
			// The same url always gives the same notification id, so each update replaces the
			// previous one.
			info.notificationId = url.hashCode();
			info.title = name != null ? name : FileCleaner.getDownloadFile(context, url).getName();
		}

		/**
		 * One run at a time per download; a run ends done, paused, deleted or failed (error code 3, or
		 * 1 when the storage is full).
		 */
		@Override
		public synchronized void execute(Object... args) {
			try {
				// A task queued by delete arrives in the DELETED state, skips the download and
				// goes straight to the checks below.
				if (state == RUNNING && download()) {
					finish(this);
					notifyState("下载完成", android.R.drawable.stat_sys_download_done);
					send(1, url, new Intent().putExtra("file_size", FileCleaner.getDownloadFile(context, url).length()));
					RequestHelper.execute(new VoidWebServiceRequest(new WebServiceListener<Void>() {
						@Override
						public void onResponse(int code, Void data) {
							Logger.debug("DownloadTaskController", "download report: " + code);
						}
					}));
				}
			} catch (Exception e) {
				Logger.error("DownloadTaskController", "download failed: " + url + " " + e);
				finish(this);
				notificationManager.cancel(info.notificationId);
				send(99, url, new Intent().putExtra("error_code", errorCode));
				return;
			}
			if (state == PAUSED) {
				notifyState("暂停", android.R.drawable.stat_sys_download_done);
				send(3, url, new Intent().putExtra("progress_progress", String.valueOf(progress)));
			} else if (state == DELETED) {
				// Set to DONE first, so another queued run of this task finds nothing to do.
				state = DONE;
				FileCleaner.deleteDownloadFile(context, url);
				notificationManager.cancel(info.notificationId);
				send(4, url, new Intent());
			}
		}

		/**
		 * @return true when the whole file is on disk, false when stopped before
		 */
		private boolean download() throws Exception {
			File file = FileCleaner.getDownloadFile(context, url);
			file.getParentFile().mkdirs();
			long done = file.length();
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			if (done > 0) {
				connection.setRequestProperty("Range", "bytes=" + done + "-");
			}
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
				throw new Exception("HTTP " + code);
			}
			// A 200 reply carries the whole file, so the count restarts and the file below is
			// overwritten, not appended to.
			if (code == HttpURLConnection.HTTP_OK) {
				done = 0;
			}
			// Example: with 1000 bytes on disk, a 206 reply of length 4000 gives a total of 5000,
			// and so does a 200 reply of length 5000 (0 + 5000).
			long total = done + connection.getContentLengthLong();
			if (file.getParentFile().getUsableSpace() < total - done) {
				connection.disconnect();
				errorCode = 1;
				throw new Exception("storage full");
			}
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file, done > 0);
			byte[] buffer = new byte[8192];
			long sent = 0;
			int count;
			try {
				// The state is checked before each read, so a pause or delete stops the transfer
				// within one 8192-byte buffer.
				while (state == RUNNING && (count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
					done += count;
					progress = done * 100f / total;
					// sent starts at 0, so the first chunk always reports; after that, at most one
					// report every PROGRESS_INTERVAL ms.
					if (System.currentTimeMillis() - sent >= PROGRESS_INTERVAL) {
						sent = System.currentTimeMillis();
						send(0, url, new Intent().putExtra("progress_progress", String.valueOf(progress)));
						notifyState("下载中 " + (int) progress + "%", android.R.drawable.stat_sys_download);
					}
				}
			} finally {
				out.close();
				in.close();
				connection.disconnect();
			}
			// A stream that ends early while the task is still running counts as a failure, not a
			// finished download.
			if (state == RUNNING && done < total) {
				throw new Exception("cut off at " + done + " of " + total);
			}
			return state == RUNNING;
		}

		private void notifyState(String content, int icon) {
			Notification.Builder builder = Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(context, CHANNEL)
					: new Notification.Builder(context);
			info.content = content;
			info.time = System.currentTimeMillis();
			info.notification = builder.setSmallIcon(icon).setContentTitle(info.title).setContentText(content)
					.setProgress(100, (int) progress, false).setWhen(info.time).build();
			notificationManager.notify(info.notificationId, info.notification);
		}
	}
}
