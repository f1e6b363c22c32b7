/*
 * A page type that carries only AbstractPage's paging fields, with no items array.
 */
package com.melrirel.common.partner;

import com.melrirel.common.AbstractPage;

public class SoftExchangePage extends AbstractPage {
	private static final long serialVersionUID = -2715846513077829352L;
}
