/*
 * A serializable feedback type that declares no fields of its own.
 */
package com.melrirel.common.report;

import java.io.Serializable;

public class Feedback implements Serializable {
	private static final long serialVersionUID = -8124590338066270212L;
}
