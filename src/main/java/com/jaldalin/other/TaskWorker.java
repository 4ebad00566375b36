package com.jaldalin.other;

/**
 * A pooled thread of TaskManager: it waits for an assigned task, runs it and waits again until it is
 * released. Status 0 is idle, 1 busy, 11 ended.
 */
public class TaskWorker extends Thread {
	private TaskListener listener;
	private Task task;
	private Object[] args;
	private int status;
	private boolean released;
	private long lastActiveTime = System.currentTimeMillis();

	public TaskWorker(TaskListener listener) {
		this.listener = listener;
		// A daemon worker left waiting for a task does not keep the process alive.
		setDaemon(true);
	}

	public synchronized void assign(Task task, Object... args) {
		this.task = task;
		this.args = args;
		status = 1;
		lastActiveTime = System.currentTimeMillis();
		// Wakes the thread blocked in waitForTask.
		notify();
	}

	public synchronized Task getCurrentTask() {
		return task;
	}

	public synchronized int getStatus() {
		return status;
	}

	public long getLastActiveTime() {
		return lastActiveTime;
	}

	/**
	 * Lets the thread end once it has no task.
	 */
	public synchronized void release() {
		released = true;
		notify();
	}

	@Override
	public void run() {
		// The finally reports 11 however the loop ends: by release, by interrupt, or by a task
		// throwing.
		try {
			while (waitForTask()) {
				// Runs outside the lock, so getStatus, assign and release are not blocked for the
				// task's length.
				task.execute(args);
				synchronized (this) {
					task = null;
					args = null;
					status = 0;
					lastActiveTime = System.currentTimeMillis();
				}
				listener.onTaskFinished(this, 0);
			}
		} finally {
			synchronized (this) {
				status = 11;
			}
			listener.onTaskFinished(this, 11);
		}
	}

	private synchronized boolean waitForTask() {
		while (task == null && !released) {
			try {
				wait();
			} catch (InterruptedException e) {
				// An interrupt counts as a release: the thread ends once no task is pending.
				released = true;
			}
		}
		// A task assigned before release still runs; false only when released with no task left.
		return task != null;
	}
}
