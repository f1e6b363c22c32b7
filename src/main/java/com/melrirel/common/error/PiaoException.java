/*
 * An exception that converts to JSON and back. toJSON writes code and message; fromJSON fills the
 * same two fields from a received object and returns this.
 */
package com.melrirel.common.error;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONUtil;
import org.json.JSONable;

/**
 * The server's failure, carried as the detail of a JSON-RPC error with code 490. code is one of
 * the ErrorCode values.
 */
public class PiaoException extends Exception implements JSONable {
	private static final long serialVersionUID = 6983885102923041804L;

	private int code;

	private String message;

	/**
	 * Leaves code 0 and message null until fromJSON fills them.
	 */
	public PiaoException() {
	}

	public PiaoException(int code, String message) {
		super(message);
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	@Override
	public String getMessage() {
		return message;
	}

	/**
	 * "code" is required: getInt throws JSONException when it is missing. "message" may be
	 * absent.
	 */
	@Override
	public Object fromJSON(JSONObject jo) throws JSONException {
		this.code = jo.getInt("code");
		this.message = JSONUtil.getString(jo.opt("message"));
		return this;
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("code", code);
		// putOpt skips a null message, so the key is left out, which fromJSON accepts.
		jo.putOpt("message", message);
		return jo;
	}
}
