/*
 * A serializable community message type that declares no fields.
 */
package com.melrirel.common.community;

import java.io.Serializable;

public class CommunityMessage implements Serializable {
	private static final long serialVersionUID = -3399413530567914740L;
}
