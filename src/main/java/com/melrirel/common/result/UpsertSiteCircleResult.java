/*
 * Serializable result type that adds nothing to AbstractResult.
 */
package com.melrirel.common.result;

import java.io.Serializable;

public class UpsertSiteCircleResult extends AbstractResult implements Serializable {
}
