/*
 * Four distinct int codes, 0 through 3, for install types.
 */
package com.melrirel.common.service.param;

public interface InstallType {
	int NORMAL = 0;
	int STARTUPONCE = 1;
	int UPDATE = 2;
	int UNINSTALL = 3;
}
