/*
 * Serializable class with no fields, so instances carry no data.
 */
package com.melrirel.common.service.param;

import java.io.Serializable;

public class GetMsgOpt implements Serializable {
}
