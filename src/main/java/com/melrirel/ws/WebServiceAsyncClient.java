/*
 * Runs the client's work asynchronously by submitting each task to ExecutorCenter.
 */
package com.melrirel.ws;

import com.pridavan.util.ExecutorCenter;

/**
 * WebService Async client 
 */
public class WebServiceAsyncClient extends WebServiceClient {

	public WebServiceAsyncClient(String endPoint) {
		super(endPoint);
	}
	
	@Override
	protected void asyncExec(Runnable task) {
		ExecutorCenter.execute(task);
	}
}
