/*
 * Result holding one circle, exposed both as a public field and through a getter and setter, plus
 * the inherited optional message.
 */
package com.melrirel.common.result;

import com.melrirel.common.circle.PiaoCircle;

public class GetCircleInfoResult extends AbstractResult {
	private static final long serialVersionUID = 8841376720451837292L;

	public PiaoCircle piaoCircle;

	public PiaoCircle getPiaoCircle() {
		return piaoCircle;
	}

	public void setPiaoCircle(PiaoCircle piaoCircle) {
		this.piaoCircle = piaoCircle;
	}
}
