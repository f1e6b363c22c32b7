/*
 * Hooks for the stages of one JSON-RPC invocation; a JSONRpcException and any other Throwable go
 * to separate onException overloads.
 */
package org.json;

/**
 * Receives the stages of a JSONRpcClient.invoke call.
 */
public interface JSONRpcCallback {

	void preInvoke(JSONRpcInvocation invocation);

	void onSuccess(JSONRpcInvocation invocation, Object result);

	void onException(JSONRpcInvocation invocation, JSONRpcException exception);

	void onException(JSONRpcInvocation invocation, Throwable exception);

	void postInvoke(JSONRpcInvocation invocation);
}
