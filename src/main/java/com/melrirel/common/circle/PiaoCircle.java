/*
 * Carries one circle's data as public fields. It adds getters for the name, center, bounds and
 * icon URL, and a setter only for the icon URL.
 */
package com.melrirel.common.circle;

import com.melrirel.common.geo.Point;
import com.melrirel.common.geo.Rectangle;

import java.io.Serializable;

/**
 * 圈子. CID is the circle's name and is what the circle calls take as circleId; id is the
 * numeric id used for the circle's icon path.
 */
public class PiaoCircle implements Serializable {
	private static final long serialVersionUID = -3046502203519375011L;
	public Long id;
	public String CID;
	/**
	 * 圈子中心
	 */
	public Point center;
	/**
	 * 圈子的外接矩形
	 */
	public Rectangle outRect;
	public Float density;
	/**
	 * 圈主
	 */
	public Long managerID;
	public String managerNickname;
	/**
	 * 圈子公告
	 */
	public String announcement;
	public String iconURL;
	/**
	 * Bit 0 set means the user has joined the circle.
	 */
	public Integer relationWithMe;

	public String getCID() {
		return CID;
	}

	public Point getCenter() {
		return center;
	}

	public Rectangle getOutRect() {
		return outRect;
	}

	public String getIconURL() {
		return iconURL;
	}

	public void setIconURL(String iconURL) {
		this.iconURL = iconURL;
	}
}
