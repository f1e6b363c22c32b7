/*
 * Mutable holder of two values in public fields; the no-argument constructor leaves both null.
 */
package com.melrirel.common.util;

import java.io.Serializable;

public class Pair<L, R> implements Serializable {
	private static final long serialVersionUID = -4458013357395813402L;
	public L left;
	public R right;

	public Pair() {
	}

	public Pair(L left, R right) {
		this.left = left;
		this.right = right;
	}
}
