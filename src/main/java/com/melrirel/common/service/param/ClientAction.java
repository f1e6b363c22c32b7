/*
 * A serializable client action parameter type that declares no fields.
 */
package com.melrirel.common.service.param;

import java.io.Serializable;

public class ClientAction implements Serializable {
	private static final long serialVersionUID = 8062233671459011389L;
}
