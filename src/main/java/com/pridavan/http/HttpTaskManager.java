/*
 * Runs Task objects on a shared fixed pool of five threads, reached through a lazily created
 * singleton.
 */
package com.pridavan.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpTaskManager {

	private static ExecutorService threadPool = Executors.newFixedThreadPool(5);
	private static TaskQueue taskQueue;

	private static HttpTaskManager httpTaskManager = null;

	public static HttpTaskManager getInstance() {
		// The first call creates both the instance and the static taskQueue. Later calls return
		// the same instance.
		if (httpTaskManager == null) {
			httpTaskManager = new HttpTaskManager();
			taskQueue = new TaskQueue();
		}
		return httpTaskManager;
	}

	private HttpTaskManager() {

	}

	public void doTask(Task httpTask) {
		// The Future returned by submit is dropped, so any exception thrown by run is held in that
		// Future instead of being reported.
		threadPool.submit(httpTask);
	}

}
