/*
 * Bean for one locating reading. lb is typed Object so it can hold whichever resource resType
 * names.
 */
package com.melrirel.common.geo;

import java.io.Serializable;

/**
 * One locating resource the client saw: a cell tower, a wifi tower or its own IP, held in lb.
 * resType names which ("res_type_cell", "res_type_wifi", "res_type_ip").
 */
public class LocatingRes implements Serializable {
	private static final long serialVersionUID = -1683352402262480377L;
	/**
	 * Callers must cast this to match resType; a cast to the wrong type throws ClassCastException.
	 */
	private Object lb;
	private Long crtTime;
	private String resType;

	public Object getLb() {
		return lb;
	}

	public void setLb(Object lb) {
		this.lb = lb;
	}

	public Long getCrtTime() {
		return crtTime;
	}

	public void setCrtTime(Long crtTime) {
		this.crtTime = crtTime;
	}

	public String getResType() {
		return resType;
	}

	public void setResType(String resType) {
		this.resType = resType;
	}
}
