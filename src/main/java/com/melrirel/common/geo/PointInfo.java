/*
 * A serializable footprint type that declares no fields besides its id.
 */
package com.melrirel.common.geo;

import java.io.Serializable;

/**
 * 足迹
 */
public class PointInfo implements Serializable {
	private static final long serialVersionUID = 2563204125694866313L;
}
