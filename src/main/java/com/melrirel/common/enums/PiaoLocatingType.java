/*
 * An interface that declares no constants and no methods.
 */
package com.melrirel.common.enums;

public interface PiaoLocatingType {
}
