/*
 * Mutable holder for one Integer, null until setNum runs.
 */
package com.melrirel.common.service.param;

public class PushToOtherParam {
	Integer num;

	public Integer getNum() {
		return num;
	}

	public void setNum(Integer num) {
		this.num = num;
	}
}
