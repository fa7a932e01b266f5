/*
 * Tracks whether the device has a connected network. It registers itself for connectivity
 * broadcasts at construction and re-checks the active network on each one. isConnected only
 * returns the last checked value.
 */
package com.sydabex.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 监听网络变化，记录当前是否联网
 */
public class NetWorkBroadcastReceiver extends BroadcastReceiver {
	private boolean connected;

	public NetWorkBroadcastReceiver(Context context) {
		// The application context is used so the registration is not tied to the lifetime of the
		// context that was passed in.
		Context appContext = context.getApplicationContext();
		// The state is checked before registering, so isConnected is valid before the first
		// broadcast arrives.
		connected = checkConnected(appContext);
		appContext.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		connected = checkConnected(context);
	}

	public boolean isConnected() {
		return connected;
	}

	private boolean checkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active; that case counts as not
		// connected.
		return info != null && info.isConnected();
	}
}
