/*
 * Serializable sync bundle holding a ClientAction array, an array of click-report strings and a
 * LocatingInfo. The setters store the given references as passed and the getters return those same
 * references, so edits to an array after setting it show through the getter.
 */
package com.melrirel.common.service.param;

import com.melrirel.common.geo.LocatingInfo;

import java.io.Serializable;

public class SyncAssistant implements Serializable {

	private static final long serialVersionUID = -2913982643532507686L;
	private ClientAction[] actions;
	private String[] clickReports;
	private LocatingInfo locInfo;

	public LocatingInfo getLocInfo() {
		return locInfo;
	}

	public void setLocInfo(LocatingInfo locInfo) {
		this.locInfo = locInfo;
	}

	public String[] getClickReports() {
		return clickReports;
	}

	public void setClickReports(String[] clickReports) {
		this.clickReports = clickReports;
	}

	public ClientAction[] getActions() {
		return actions;
	}

	public void setActions(ClientAction[] actions) {
		this.actions = actions;
	}

}
