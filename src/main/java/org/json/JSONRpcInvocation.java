/*
 * Holds one call's id, method and params for the code that reads them; subclasses override isRetry
 * to ask for a second post.
 */
package org.json;

/**
 * One JSON-RPC call: the API id, the method name ("ds.*" or "ls.*") and its positional params.
 */
public class JSONRpcInvocation {

	public int id;

	public String method;

	public Object[] params;

	public JSONRpcInvocation(int id, String method, Object[] params) {
		this.id = id;
		this.method = method;
		// The array is kept by reference, so later changes made by the caller show in getParams.
		this.params = params;
	}

	public int getId() {
		return id;
	}

	public String getMethod() {
		return method;
	}

	public Object[] getParams() {
		return params;
	}

	/** Whether a failed post is tried once more; subclasses that retry override it. */
	public boolean isRetry() {
		return false;
	}
}
