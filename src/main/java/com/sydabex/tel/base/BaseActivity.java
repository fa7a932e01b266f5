/*
 * Activity base that pairs worker-thread work with UI-thread message handling, for use with
 * BackGroundTask and UpdateUIHandle.
 */
package com.sydabex.tel.base;

import android.app.Activity;
import android.os.Message;

public abstract class BaseActivity extends Activity {
	public abstract void doInBackground( Integer... position );//异步线程

	public abstract void handleMessage(Message msg);//handle消息处理UI
}
