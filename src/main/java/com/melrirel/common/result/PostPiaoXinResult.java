/*
 * Answer to posting a piaoxin: the new id and a text for the user.
 */
package com.melrirel.common.result;

import java.io.Serializable;

public class PostPiaoXinResult implements Serializable {
	private static final long serialVersionUID = -4902263305184632145L;

	/**
	 * 新飘信的ID
	 */
	public Long pid;

	/**
	 * 发布结果的说明, 显示给用户
	 */
	public String explaination;
}
