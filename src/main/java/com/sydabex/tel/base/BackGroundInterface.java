/*
 * Callback contract for BackGround2Task's worker-thread work and for UpdateUI2Handler's UI-thread
 * messages.
 */
package com.sydabex.tel.base;

import android.os.Message;

public interface BackGroundInterface {
	public void doInBackground( Integer... position );

	public void handleMessage(Message msg);
}
