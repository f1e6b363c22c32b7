/*
 * Base for result types that may carry a server message for the user; subclasses add their own
 * payload fields.
 */
package com.melrirel.common.result;

import java.io.Serializable;

public abstract class AbstractResult implements Serializable {
	private static final long serialVersionUID = -7459671235719589202L;

	/**
	 * 服务器返回给用户的提示信息,可为null
	 */
	private String message;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
