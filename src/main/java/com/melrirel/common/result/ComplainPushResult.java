/*
 * Result type that adds no fields or methods to AbstractResult.
 */
package com.melrirel.common.result;

@SuppressWarnings("serial")
public class ComplainPushResult extends AbstractResult {
}
