/*
 * Serializable pair of an Integer suspect type and a free-text reason, both null until their
 * setters are called.
 */
package com.melrirel.common.service.param;

import java.io.Serializable;

public class ActionInfoEx implements Serializable {
	private Integer suspectType;

	private String reason;

	public Integer getSuspectType() {
		return suspectType;
	}
	public void setSuspectType(Integer suspectType) {
		this.suspectType = suspectType;
	}
	public String getReason() {
		return reason;
	}
	public void setReason(String reason) {
		this.reason = reason;
	}
}
