/*
 * Carries one IP string in a public field and declares nothing else.
 */
package com.melrirel.common.geo.basis;

import java.io.Serializable;

public class IpAndAddress implements Serializable {
	private static final long serialVersionUID = 4120977318452093566L;
	public String IP;
}
