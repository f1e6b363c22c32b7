/*
 * Describes an available client update: its importance level, the newest version string and where
 * to download it.
 */
package com.melrirel.common.result;

import java.io.Serializable;

/**
 * 客户端更新信息
 */
public class UpdateSite implements Serializable {
	private static final long serialVersionUID = -7960225113530870441L;
	/**
	 * 9 means the update is forced.
	 */
	public Integer importantLevel;
	public String newestVersion;
	public String downloadSiteURL;
}
