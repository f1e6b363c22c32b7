/*
 * A serializable user experience type that declares no fields.
 */
package com.melrirel.common.user;

import java.io.Serializable;

public class UserExperience implements Serializable {
	private static final long serialVersionUID = 3104529837516632070L;
}
