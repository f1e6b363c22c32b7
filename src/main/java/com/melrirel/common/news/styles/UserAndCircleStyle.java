/*
 * Style whose type number is USER_AND_CIRCLE_TEMPLATE, registered in StyleBase under "4" in its
 * table.
 */
package com.melrirel.common.news.styles;

public class UserAndCircleStyle extends StyleBase {
	private static final long serialVersionUID = 4470562186420977253L;

	@Override
	public Integer getStyleType() {
		return StyleBase.USER_AND_CIRCLE_TEMPLATE;
	}
}
