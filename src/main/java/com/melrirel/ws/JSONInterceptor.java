/*
 * Each method forwards to the wrapped callback with the same arguments. A subclass can override
 * one stage, add its work and call super to keep the chain going.
 */
package com.melrirel.ws;

import org.json.JSONRpcCallback;
import org.json.JSONRpcException;
import org.json.JSONRpcInvocation;

/**
 * Stands between a JSONRpcClient and the callback it was given, passing each stage on.
 */
public class JSONInterceptor implements JSONRpcCallback {

	/**
	 * Must not be null: every stage dereferences it, so a null fails on the first call with
	 * NullPointerException.
	 */
	private final JSONRpcCallback callback;

	public JSONInterceptor(JSONRpcCallback callback) {
		this.callback = callback;
	}

	public void preInvoke(JSONRpcInvocation invocation) {
		callback.preInvoke(invocation);
	}

	public void onSuccess(JSONRpcInvocation invocation, Object result) {
		callback.onSuccess(invocation, result);
	}

	public void onException(JSONRpcInvocation invocation, JSONRpcException exception) {
		callback.onException(invocation, exception);
	}

	public void onException(JSONRpcInvocation invocation, Throwable exception) {
		callback.onException(invocation, exception);
	}

	public void postInvoke(JSONRpcInvocation invocation) {
		callback.postInvoke(invocation);
	}
}
