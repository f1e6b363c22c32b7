/*
 * Paging fields that every page result class inherits next to its own items array. They are
 * public, so callers read and set them directly.
 */
package com.melrirel.common;

import java.io.Serializable;

/**
 * Paging state shared by the XxxPage results. currentPage is zero-based; timeStamp is the
 * server's mark that the next page request sends back.
 */
public abstract class AbstractPage implements Serializable {
	private static final long serialVersionUID = 7553507098585928485L;
	public int currentPage;
	public int totalPage;
	public Long timeStamp;
}
