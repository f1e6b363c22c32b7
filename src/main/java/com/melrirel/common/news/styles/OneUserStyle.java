/*
 * Style whose type number is ONE_USER_TEMPLATE, registered in StyleBase under "2".
 */
package com.melrirel.common.news.styles;

public class OneUserStyle extends StyleBase {
	private static final long serialVersionUID = 1893011567045512361L;

	@Override
	public Integer getStyleType() {
		return StyleBase.ONE_USER_TEMPLATE;
	}
}
