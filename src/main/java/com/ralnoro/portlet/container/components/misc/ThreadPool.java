package com.ralnoro.portlet.container.components.misc;

/**
 * A pool of threads that runs tasks.
 */
public interface ThreadPool {

	/** Runs the task on a pool thread, waiting while all threads are busy. */
	void addTask(Runnable task) throws InterruptedException;

	/**
	 * Ends use of the pool; call it once no more tasks will be added.
	 */
	void destroy();
}
