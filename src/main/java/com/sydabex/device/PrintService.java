/*
 * Static helpers that act on the shared BluetoothService singleton: print sends text or toasts a
 * not-connected notice when no service exists, close stops the service, and getState returns its
 * status text or an empty string.
 */
package com.sydabex.device;

import android.content.Context;
import android.util.Log;

import com.sydabex.util.UIHelper;

public class PrintService {

	private static final String TAG = "";


	
	public static void  print(Context context, String display){
		BluetoothService mService  = BluetoothService.getInstance();
		if(mService != null){
			mService.printMessage(display);
		}else {
			UIHelper.showToast(context, "打印机未连接，请先连接");
			Log.d(TAG, " print is null");
		}
		
	}
	
	/**
	 * 关闭
	 */
	public static void close(){
		BluetoothService mService  = BluetoothService.getInstance();
		if(mService != null){
			mService.stop();
			Log.d(TAG, " print is closeed");
		}
		
	}
	
	public static String getState(){
		BluetoothService mService  = BluetoothService.getInstance();
		String status = "";
		if(mService != null){
			status = mService.getStatusCN();
		}
		return status;
	}
}
