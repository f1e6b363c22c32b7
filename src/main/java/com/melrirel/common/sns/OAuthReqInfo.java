/*
 * Two public string fields with no methods; both stay null until the response fills them.
 */
package com.melrirel.common.sns;

import java.io.Serializable;

/**
 * What the client needs to start an OAuth sign-in: the page to open, and the piaoao token that
 * names this request in the later calls.
 */
public class OAuthReqInfo implements Serializable {
	private static final long serialVersionUID = 1660402575117305741L;
	public String authorizeUrl;
	public String piaoaoToken;
}
