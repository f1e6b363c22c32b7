/*
 * A serializable social index type that declares no fields.
 */
package com.melrirel.common.user;

import java.io.Serializable;

public class SocialIndex implements Serializable {
	private static final long serialVersionUID = -6991370415617425312L;
}
