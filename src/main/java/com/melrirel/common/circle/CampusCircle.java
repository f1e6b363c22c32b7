/*
 * A PiaoCircle subtype that adds nothing but its own serialization id.
 */
package com.melrirel.common.circle;

/**
 * 校园圈子
 */
public class CampusCircle extends PiaoCircle {
	private static final long serialVersionUID = 7216043993861560410L;
}
