/*
 * Result with only the inherited message; @SuppressWarnings lets it skip declaring a
 * serialVersionUID.
 */
package com.melrirel.common.result;

@SuppressWarnings("serial")
public class GetSnsBindingResult extends AbstractResult {
}
