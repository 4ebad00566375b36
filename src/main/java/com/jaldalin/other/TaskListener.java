package com.jaldalin.other;

/**
 * Told by a TaskWorker when it is done: status 0 when it is idle again, 11 when its thread has ended.
 */
public interface TaskListener {
	/**
	 * Called on the worker's own thread and outside its lock.
	 */
	void onTaskFinished(TaskWorker worker, int status);
}
