/*
 * Mutable holder for one Long, null until setAimPid runs.
 */
package com.melrirel.common.service.param;

public class ChargeForParam {
	Long aimPid;
	public Long getAimPid() {
		return aimPid;
	}
	public void setAimPid(Long aimPid) {
		this.aimPid = aimPid;
	}
}
