/*
 * Style whose type number is TWO_PERSON_TEMPLATE, registered in StyleBase under "3".
 */
package com.melrirel.common.news.styles;

public class TwoPersonStyle extends StyleBase {
	private static final long serialVersionUID = -6608745930917409914L;

	@Override
	public Integer getStyleType() {
		return StyleBase.TWO_PERSON_TEMPLATE;
	}
}
