/*
 * Holds a numeric code, a message and a detail object in public fields, which the setters also
 * write.
 */
package org.json;

/**
 * A JSON-RPC failure: the reply's error code and message, and its "detail" (for code 490 the
 * server's PiaoException as a JSONObject).
 */
public class JSONRpcException extends JSONException {

	private static final long serialVersionUID = 1L;

	public int code;

	public String message;

	public Object detail;

	public JSONRpcException() {
		// The cast picks the String constructor; code stays 0 and message stays null until the
		// setters fill them.
		super((String) null);
	}

	public JSONRpcException(int code, String message, Throwable cause) {
		super(message, cause);
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	/**
	 * Returns the field rather than the superclass's message, so setMessage changes what
	 * getMessage and toString report.
	 */
	@Override
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setDetail(Object detail) {
		this.detail = detail;
	}
}
