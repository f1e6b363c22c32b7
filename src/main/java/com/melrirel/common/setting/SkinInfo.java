/*
 * Bean describing one skin: a title, two URLs, and client type and version fields. Each is a plain
 * string with a getter and setter and no checks.
 */
package com.melrirel.common.setting;

import java.io.Serializable;

/**
 * 皮肤. effectImageUrl is the preview, downloadUrl the skin package.
 */
public class SkinInfo implements Serializable {
	private static final long serialVersionUID = -2961157011484036707L;
	private String title;
	private String effectImageUrl;
	private String downloadUrl;
	/**
	 * clientType and clientVersion are free strings; nothing here parses or compares them.
	 */
	private String clientType;
	private String clientVersion;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getEffectImageUrl() {
		return effectImageUrl;
	}

	public void setEffectImageUrl(String effectImageUrl) {
		this.effectImageUrl = effectImageUrl;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getClientType() {
		return clientType;
	}

	public void setClientType(String clientType) {
		this.clientType = clientType;
	}

	public String getClientVersion() {
		return clientVersion;
	}

	public void setClientVersion(String clientVersion) {
		this.clientVersion = clientVersion;
	}
}
