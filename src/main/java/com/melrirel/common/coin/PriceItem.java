/*
 * Plain serializable bean for one price entry, with boxed fields that stay null until they are
 * set.
 */
package com.melrirel.common.coin;

import java.io.Serializable;

/**
 * One price of an inquery: price coins buy value (score for a level-up, push count for a push,
 * height for a pin). time is the minutes a pin lasts.
 */
public class PriceItem implements Serializable {
	private static final long serialVersionUID = -1181460838301606014L;
	/**
	 * Boxed, so a missing price reads as null rather than 0, and unboxing a null into an int
	 * throws NullPointerException.
	 */
	private Integer price;
	private Integer value;
	private Integer time;

	public Integer getPrice() {
		return price;
	}

	public void setPrice(Integer price) {
		this.price = price;
	}

	public Integer getValue() {
		return value;
	}

	public void setValue(Integer value) {
		this.value = value;
	}

	public Integer getTime() {
		return time;
	}

	public void setTime(Integer time) {
		this.time = time;
	}
}
