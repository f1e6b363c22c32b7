package com.melrirel.common.enums;

/**
 * 用户定位类型, the values of LocatingInfo.locatingType
 */
public interface UserLocatingType {
}
