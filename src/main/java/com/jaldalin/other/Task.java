package com.jaldalin.other;

/**
 * A unit of work that TaskManager hands to one of its TaskWorker threads.
 */
public interface Task {
	/**
	 * args are the ones given to TaskWorker.assign, passed on as one array.
	 */
	void execute(Object... args);
}
