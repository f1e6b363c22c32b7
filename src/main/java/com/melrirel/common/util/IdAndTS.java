/*
 * Pairs a Long value with a Long timestamp; only val decides equality and hashing, so instances
 * with the same val but different ts are equal.
 */
package com.melrirel.common.util;

import java.io.Serializable;

/**ID和时间戳*/
public class IdAndTS implements Serializable{
	private static final long serialVersionUID = 1868103506716242192L;
	public Long val;
	public Long ts;
	
	public IdAndTS(){}
	
	public IdAndTS(Long id, Long timeStamp) {
		this.val = id;
		this.ts = timeStamp;
	}
	
	@Override
	public boolean equals(Object obj) {
		if(this == obj) return true;
		try{
			// A non-IdAndTS argument throws ClassCastException and a null one throws
			// NullPointerException on other.val; both are caught and give false.
			IdAndTS other = (IdAndTS) obj;
			return this.val == null ? other.val == null : this.val.equals(other.val);
		}catch(Exception e){
			return false;
		}
	}

	@Override
	public int hashCode() {
		return val == null ? 0 : val.hashCode();
	}

	public Long getVal() {
		return val;
	}

	public void setVal(Long val) {
		this.val = val;
	}

	public Long getTs() {
		return ts;
	}

	public void setTs(Long ts) {
		this.ts = ts;
	}
}
