/*
 * Forwards each message to a BackGroundInterface that is held only weakly, so a queued message
 * does not keep the target alive. A message that arrives with no target set, or after the target
 * is collected, is logged and dropped.
 */
package com.sydabex.tel.base;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

public class UpdateUI2Handler extends Handler{
	WeakReference<BackGroundInterface> wReference = null;
	
	public UpdateUI2Handler(){
		
	}
	public UpdateUI2Handler(BackGroundInterface activity){
		this.wReference = new WeakReference<BackGroundInterface>(activity);
	}
	public void setActivity(BackGroundInterface activity){
		this.wReference = new WeakReference<BackGroundInterface>(activity);
	}
	@Override
	public void handleMessage(Message msg) {
		if ( wReference == null )
			Log.e("UpdateUIHandle","WeakReference is null");
		else {
			BackGroundInterface act =  wReference.get();
			if ( act == null )
				Log.e("UpdateUIHandle","act is null");
			else
				act.handleMessage(msg);
		}
		
	}

}
