/*
 * Public-field description of one cell tower. The ids are boxed Integers, so unknown values stay
 * null instead of reading as 0.
 */
package com.melrirel.common.geo.basis.towers;

import java.io.Serializable;

public class CellTower implements Serializable {
	private static final long serialVersionUID = -8890624131802213047L;
	public Integer cellID;
	public Integer locationAreaCode;
	/**
	 * MCC
	 */
	public Integer countryCode;
	/**
	 * MNC
	 */
	public Integer networkCode;
	public String radioType;
}
