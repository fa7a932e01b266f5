/*
 * Same weak-reference forwarding as UpdateUI2Handler, but to a BaseActivity's handleMessage. If
 * the handler was built without an activity, or the activity has been collected, the message is
 * only logged.
 */
package com.sydabex.tel.base;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

public class UpdateUIHandle extends Handler{
	WeakReference<BaseActivity> wReference = null;
	
	public UpdateUIHandle(){
		
	}
	public UpdateUIHandle(BaseActivity activity){
		this.wReference = new WeakReference<BaseActivity>(activity);
	}
	public void setActivity(BaseActivity activity){
		this.wReference = new WeakReference<BaseActivity>(activity);
	}
	@Override
	public void handleMessage(Message msg) {
		if ( wReference == null )
			Log.e("UpdateUIHandle","WeakReference is null");
		else {
			BaseActivity act =  wReference.get();
			if ( act == null )
				Log.e("UpdateUIHandle","act is null");
			else
				act.handleMessage(msg);
		}
		
	}

}
