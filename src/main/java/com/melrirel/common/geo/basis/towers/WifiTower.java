/*
 * One wifi access point seen by the client, as public fields with a boxed signal strength.
 */
package com.melrirel.common.geo.basis.towers;

import java.io.Serializable;

public class WifiTower implements Serializable {
	private static final long serialVersionUID = 6335519206146719228L;
	public String mac_address;
	public String mac_name;
	public Float signal_strength;
}
