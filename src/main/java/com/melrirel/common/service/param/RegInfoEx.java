/*
 * Serializable class with no fields or methods, so instances carry no data.
 */
package com.melrirel.common.service.param;

import java.io.Serializable;

public class RegInfoEx implements Serializable {
}
