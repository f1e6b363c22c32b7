/*
 * Serializable bundle of client description strings (OS, language, version, architecture, unique
 * number, scope), plus an int install type and a request timestamp. The string fields start null.
 * installType is a primitive, so it reads 0 until set.
 */
package com.melrirel.common.service.param;

import java.io.Serializable;

public class ReportClientOpt implements Serializable {

	private String clientOS;
	private String clientLang;
	private String clientVer;
	private String clientArch;
	private String clientUniqueNo;
	private int installType;
	private String scope;
	private Long reqTs;

	/**
	 * Stamps reqTs with the current epoch milliseconds through the setter, so every instance
	 * carries its creation time. A reused instance keeps that first timestamp until setReqTs
	 * replaces it, and the setter also accepts null.
	 */
	public ReportClientOpt() {
		setReqTs(System.currentTimeMillis());
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public String getClientOS() {
		return clientOS;
	}

	public void setClientOS(String clientOS) {
		this.clientOS = clientOS;
	}

	public String getClientLang() {
		return clientLang;
	}

	public void setClientLang(String clientLang) {
		this.clientLang = clientLang;
	}

	public String getClientVer() {
		return clientVer;
	}

	public void setClientVer(String clientVer) {
		this.clientVer = clientVer;
	}

	public String getClientArch() {
		return clientArch;
	}

	public void setClientArch(String clientArch) {
		this.clientArch = clientArch;
	}

	public String getClientUniqueNo() {
		return clientUniqueNo;
	}

	public void setClientUniqueNo(String clientUniqueNo) {
		this.clientUniqueNo = clientUniqueNo;
	}

	public int getInstallType() {
		return installType;
	}

	public void setInstallType(int installType) {
		this.installType = installType;
	}

	public Long getReqTs() {
		return reqTs;
	}

	public void setReqTs(Long reqTs) {
		this.reqTs = reqTs;
	}

}
