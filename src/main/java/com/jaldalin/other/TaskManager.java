/*
 * Runs Tasks on a shared pool of TaskWorker threads held by a single synchronized instance.
 * execute reuses a worker that has no task and status 0, or else creates, registers and starts a
 * new one. Each worker reports back through RecycleListener when a task finishes. recycle then
 * drops workers that report status 11 and trims expired idle workers while the pool is above
 * maxIdle. All access to the worker list goes through this object's lock.
 */
package com.jaldalin.other;

import java.util.LinkedList;

public class TaskManager {
	private static TaskManager instance;
	/**
	 * Pool size above which recycle starts releasing idle workers; idleTimeout is the idle time in
	 * ms after which a worker counts as expired.
	 */
	private int maxIdle = 3;
	private int idleTimeout = 3000;
	private LinkedList<TaskWorker> tasks;
	private RecycleListener listener = new RecycleListener();
	
	private TaskManager(){
		this.tasks = new LinkedList<TaskWorker>();
	}

	public static synchronized TaskManager getInstance() {
		if (instance == null) {
			instance = new TaskManager();
		}
		return instance;
	}
	
	/**
	 * 指派任务, 执行任务
	 */
	public synchronized TaskWorker execute(Task task, Object... args) {
		if (task == null) {
			throw new IllegalArgumentException("任务不能为null");
		}
		try {
			Thread.sleep(1);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		TaskWorker worker = findIdleWorker();//找到闲置的worker
		if (worker == null) {
			worker = new TaskWorker(listener);//若无则创建worker
			// A new worker is added and assigned its task before start, so it has work as soon as
			// its thread runs.
			tasks.add(worker);//加入到任务队列
			worker.assign(task, args);//指派任务
			worker.start();//并开启worker
		} else {
			worker.assign(task, args);//指派任务
		}
		
		return worker;
	}

	/**
	 * 寻找闲置worker
	 * 
	 * @return 找到闲置的返回，没找到则返回空
	 */
	private TaskWorker findIdleWorker() {
		for (TaskWorker worker : tasks) {
			// 闲置线程的条件为 Task对象为空且状态为0
			if (worker.getCurrentTask() == null && worker.getStatus() == 0) {
				return worker;
			}
		}
		return null;
	}

	/**
	 * 回收worker
	 */
	private void recycle(TaskWorker worker, int status) {
		// Serialises recycling with execute on this instance, which guards the worker list.
		synchronized (this) {
			// Status 11 removes the worker outright, before the size check below.
			if(status == 11){
				//状态为11时将其从队列中移除
				tasks.remove(worker);
			}
			
			if (tasks.size() > maxIdle) {//如果队列长度超过允许的最大闲置数量
				// Walks from the end down to index 1, so the first worker is never released by
				// this loop. Example: with maxIdle 3 and 5 workers, the loop stops once 2 remain.
				for(int i = tasks.size() - 1; i > 0; i--){
					TaskWorker task = tasks.get(i);
					if(task.getStatus() == 0 && isExpired(task)){
						//如果worker闲置并且超过了最大等待时间，则释放资源
						task.release();
						tasks.remove(task);
					}
					
					if(tasks.size() < maxIdle){
						break;//循环中删除worker，当长度小于maxIdle时跳出循环。
					}
				}
			}
		}
	}
	
	private boolean isExpired(TaskWorker worker){
		// Expired when the worker's last activity was more than 3000 ms ago.
		if((System.currentTimeMillis() - worker.getLastActiveTime()) > idleTimeout){
			return true;
		}
		return false;
	}
	
	private class RecycleListener implements TaskListener{

		@Override
		public void onTaskFinished(TaskWorker worker, int type) {
			recycle(worker, type);
		}
	}
}
