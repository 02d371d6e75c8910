/*
 * Callback that is told which view is now current, given as an int.
 */
package com.sylera.verticalclient.view;

public interface OnViewChangeListener {
	public void OnViewChange(int view);
}
