/*
 * Every invoke is wrapped in a Runnable and handed to asyncExec. Subclasses choose the thread,
 * while HttpClient's own invoke still performs the request.
 */
package com.melrirel.ws;

import com.pridavan.http.HttpClient;

import org.json.JSONRpcCallback;
import org.json.JSONRpcInvocation;

/**
 * WebService client: posts to its end point, running each call through asyncExec.
 */
public class WebServiceClient extends HttpClient {

	public WebServiceClient(String endPoint) {
		super(endPoint);
	}

	@Override
	public void invoke(final JSONRpcInvocation invocation, final JSONRpcCallback callback) {
		asyncExec(new Runnable() {
			public void run() {
				// The qualified super call reaches HttpClient.invoke from inside the anonymous
				// Runnable; a plain invoke would call this override again and loop.
				WebServiceClient.super.invoke(invocation, callback);
			}
		});
	}

	/** Runs the call in the calling thread; asynchronous clients override it. */
	protected void asyncExec(Runnable task) {
		task.run();
	}
}
