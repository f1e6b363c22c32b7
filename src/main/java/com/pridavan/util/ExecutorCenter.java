/*
 * Runs submitted Runnables on one shared thread pool.
 */
package com.pridavan.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ExecutorCenter {

	/**
	 * SynchronousQueue holds nothing, so any task not taken by an idle thread starts a new one;
	 * threads beyond two exit after 60 idle seconds.
	 */
	public final static ExecutorService excutor = new ThreadPoolExecutor(2, Integer.MAX_VALUE,
		            60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
	
	public static void execute(Runnable run){
		excutor.execute(run);
	}
}
