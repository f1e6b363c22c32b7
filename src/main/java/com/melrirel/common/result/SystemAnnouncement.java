/*
 * Announcement id and text. The id is boxed, so a missing one is null rather than 0.
 */
package com.melrirel.common.result;

import java.io.Serializable;

/**
 * 系统通告. The client remembers the last id it showed and shows each announcement once.
 */
public class SystemAnnouncement implements Serializable {
	private static final long serialVersionUID = 1507386284934262918L;
	public Long id;
	public String content;
}
