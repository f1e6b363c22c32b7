/*
 * Values of the "Type" extra that HisPiaoList reads.
 */
package com.pridavan.ui;

/**
 *         TYPE=1 :用户发布的飘信
 *         TYPE=2 :辉煌史
 */
public interface IFHisPiaoList {
	
	static final int HIS_PUBLISHED_PIAOXIN = 1;
	static final int HIS_HIGH_SCORE_PIAOXIN = 2;
	
}
