/*
 * One page of message talkers: AbstractPage paging state plus the talkers in items.
 */
package com.melrirel.common.msg;

import com.melrirel.common.AbstractPage;

public class IMMessageTalkerPage extends AbstractPage {
	private static final long serialVersionUID = -7973436077787560320L;
	public IMMessageTalker[] items;
}
