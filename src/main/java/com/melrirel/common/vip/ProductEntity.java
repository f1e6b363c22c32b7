/*
 * A serializable product type that declares no fields of its own.
 */
package com.melrirel.common.vip;

import java.io.Serializable;

public class ProductEntity implements Serializable {
	private static final long serialVersionUID = 5542853308140623190L;
}
