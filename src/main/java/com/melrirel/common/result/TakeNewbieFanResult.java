/*
 * Result with only the inherited optional message; it adds no fields.
 */
package com.melrirel.common.result;

@SuppressWarnings("serial")
public class TakeNewbieFanResult extends AbstractResult {
}
