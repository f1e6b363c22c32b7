/*
 * Values of the "Type" extra that HisFriendsList reads.
 */
package com.pridavan.ui;

/**
 * TYPE=1 :TA的追随
 * TYPE=2 :TA的粉丝
 */
public interface IFHisFriendsList {
	
	static final int HIS_FOLLOWS = 1;
	static final int HIS_FANS = 2;
	
}
