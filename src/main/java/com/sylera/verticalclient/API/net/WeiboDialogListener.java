package com.sylera.verticalclient.API.net;

import android.os.Bundle;

/**
 * The callback interface for a dialog.
 *
 */
public interface WeiboDialogListener {

	/**
	 * Called when a dialog completes.
	 * 
	 * @param values 
	 *            Key-value string pairs extracted from a response.
	 */
	public void onComplete(Bundle values);

	/**
	 * Called when weibo dialog receives the server returning error.
	 * 
	 * @param e
	 *            the WeiboException instance.
	 */
	public void onWeiboException(WeiboException e);

	/**
	 * Called when dialog receives a server response indicating error.
	 * 
	 * @param e
	 *            the DialogError instance.
	 */
	public void onError(DialogError e);

	/**
	 * Called when the canceled button is clicked.
	 */
	public void onCancel();
}
