/*
 * Started service that turns command intents into calls on a DownloadTaskController created in
 * onCreate. onStartCommand reads the "type" extra to start all tasks, stop all, or pause, resume,
 * delete or add the task for "file_url". Intents with another action, a missing type or an empty
 * url do nothing. It offers no binding.
 */
package com.jaldalin.appdownload;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.jaldalin.other.DownloadTaskController;
import com.jaldalin.other.Logger;

public class jaldalinDownloadService extends Service {
	
	public static String ACTION_SERVICE="com.jaldalin.appdownload.jaldalinDownloadService";
	
	private DownloadTaskController taskController;
	
	@Override
	public void onCreate() {
		super.onCreate();
		Logger.debug("jaldalinDownloadService", "jaldalinDownloadService is create..");
		// onCreate runs before any onStartCommand, so the switch can always use the controller.
		taskController = new DownloadTaskController(this);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; commands come only through startService
		// intents.
		return null;
	}

	@Override
	public int onStartCommand( Intent intent, int flags, int startId) {
		Logger.debug("jaldalinDownloadService", "onStartCommand.");
		// A null intent or a different action skips the switch entirely.
		if (intent != null && ACTION_SERVICE.equals(intent.getAction())) {
			int type = intent.getIntExtra("type", -1); 
			switch (type) {
			case 2:
				Logger.debug("jaldalinDownloadService", "  --START DOWNLAODTASK--");
				taskController.startAll();
				break;
			case 3:
				Logger.debug("jaldalinDownloadService", "  --PAUSE DOWNLAODTASK--");
				String url = intent.getStringExtra("file_url");
				if (!TextUtils.isEmpty(url)) {
					taskController.pause(url);
				}
				break;
			case 5:
				Logger.debug("jaldalinDownloadService", "  --CONTINUE DOWNLAODTASK--");
				String resumeUrl = intent.getStringExtra("file_url");
				if (!TextUtils.isEmpty(resumeUrl)) {
					taskController.resume(resumeUrl);
				}
				break;
			case 4:
				Logger.debug("jaldalinDownloadService", "  --DELETE DOWNLAODTASK--");
				String deleteUrl = intent.getStringExtra("file_url");
				if (!TextUtils.isEmpty(deleteUrl)) {
					taskController.delete(deleteUrl);
				}
				break;
			case 6: {
				String addUrl = intent.getStringExtra("file_url");
				Logger.debug("jaldalinDownloadService", "  --ADD DOWNLAODTASK--");
				String fileName = intent.getStringExtra("file_name");
				if (!TextUtils.isEmpty(addUrl)) {
					// An add for a url the controller already has is skipped, so repeated requests
					// do not create duplicate tasks.
					if (!taskController.hasTask(addUrl)) {
						taskController.add(addUrl, fileName);
					}
				}
				break;
			}
			case 7:
				Logger.debug("jaldalinDownloadService", "  --STOP DOWNLAODTASK--");
				taskController.stopAll();
				break;
			default:
				break;
			}
		}

		// Restart behaviour is left to the Service default.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	

}
