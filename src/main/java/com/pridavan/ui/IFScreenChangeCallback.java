/*
 * Callback that receives a screen index through screenChanged.
 */
package com.pridavan.ui;

public interface IFScreenChangeCallback {

	public void screenChanged(int screenIndex);
	
}
