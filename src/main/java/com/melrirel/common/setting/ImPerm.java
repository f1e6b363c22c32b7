/*
 * Adds permission codes, from OFF at 0 to ALL_PERMIT at 63, to the constants inherited from
 * UserRelation.
 */
package com.melrirel.common.setting;

import com.melrirel.common.enums.UserRelation;

public interface ImPerm extends UserRelation {

	int ALL_PERMIT = 63;
	int OFF = 0;
	int CREDIBLE_PERMIT = 1;
	int FOLLOWS_PERMIT = 2;
}
