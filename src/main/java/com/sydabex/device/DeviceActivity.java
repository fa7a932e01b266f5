/*
 * Shows a three-item list for managing a Bluetooth printer: connect, disconnect and print test.
 * Connecting launches DeviceListActivity to pick a device address, and the result is passed to a
 * shared BluetoothService. The service is kept as a singleton in BluetoothService, so this screen
 * reuses an existing one and hands it this activity and its handler. The title shows the service's
 * status text and is refreshed whenever the handler receives a message.
 */
package com.sydabex.device;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydabex.R;
import com.sydabex.tel.base.BaseListActivity;
import com.sydabex.tel.base.FillListItemInterFace;
import com.sydabex.tel.base.MyListAdapter;
import com.sydabex.tel.base.OptionItem;
import com.sydabex.util.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class DeviceActivity extends BaseListActivity implements FillListItemInterFace{
	
	private String TAG = "DeviceActivity";

    private final int MSG_CONNECT = 1;
    private final int MSG_DISCONNECT = 2;
    private final int MSG_PRINTTEST = 3;
    
    // Intent request codes
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;
    
    // Name of the connected device
    private String mConnectedDeviceName = null; 
    
    // Local Bluetooth adapter
    private BluetoothAdapter mBluetoothAdapter = null;
    
    // Member object for the service
    private BluetoothService mService = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.page_list_view);
        getListView().setOnScrollListener(this);
        // The adapter starts empty; the option rows are added later through onNextPageLoaded.
        adapter = new MyListAdapter(this, R.layout.device_mgn_item, null);
        setListAdapter(adapter);
        isCanRequest = false;
        
        List<OptionItem> list = new ArrayList<OptionItem>();
        
        // Each option's message value is what onListItemClick compares to choose the action.
        OptionItem op = new OptionItem("连接打印机", MSG_CONNECT);
        list.add(op);
        
        OptionItem op1 = new OptionItem("断开打印机", MSG_DISCONNECT);
        list.add(op1);
        
        OptionItem op2 = new OptionItem("打印测试", MSG_PRINTTEST);
        list.add(op2);
        
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // If the adapter is null, then Bluetooth is not supported
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, "当前设备不支持蓝牙设备", Toast.LENGTH_LONG).show();
        } 
        
        // A service created on an earlier visit is reused and given this activity and its handler,
        // so its messages reach this screen.
        mService = BluetoothService.getInstance();
        if(mService == null){
        	mService = new BluetoothService(this, mHandler);
        	 BluetoothService.setInstance(mService); 
        }else {
        	mService.setContext(this,mHandler);
        }
        
        onNextPageLoaded(list);
        
        // Shows the current status at once, before any handler message arrives.
        updateStatus(mService.getStatusCN());
	}

	@Override
	public void fillData(int position,View view,Object item){
		OptionItem oi = (OptionItem)item;
		// A null item leaves the row's text view untouched; a null text shows as empty.
		if(oi != null){
			String content = oi.getText();
			TextView tvText = (TextView) view.findViewById(R.id.text);
			tvText.setText(content == null ? "" : content);
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		OptionItem info = (OptionItem)l.getItemAtPosition(position);
		
		if(MSG_CONNECT == info.getMessage()) {
			if (mBluetoothAdapter == null) {
				Toast.makeText(this, "当前设备不支持蓝牙设备", Toast.LENGTH_LONG).show();
			}else {
				Intent serverIntent = new Intent(this, DeviceListActivity.class);
	            startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
			}
         
		}else if(MSG_DISCONNECT == info.getMessage()) {
			if(mService != null)
				mService.stop();
		}else if(MSG_PRINTTEST == info.getMessage()) {
			 // state 3: printer connected
			 if(mService != null && mService.getState() == 3){
				 
				// Each line ends in \r\n, and two empty lines close the test page.
				String message = "正在进行打印测试 ...\r\n";     
   	            message += "1234567890\r\n";
   	            message += "abcdefghigkl\r\n";
   	            message += "---------------------\r\n";
   	            message += "测试结束\r\n";
   	            message += "\r\n";
   	            message += "\r\n";
				mService.printMessage(message); 
			 }else {
				 // Without a service in state 3 nothing is sent and the user is told to connect
				 // first.
				 Toast.makeText(this, "请先连接打印机", Toast.LENGTH_LONG).show();
			 }
		}
	}
	
	 /**
	  * Messages from the service arrive here: what 1 refreshes the title and returns, what 4
	  * stores and toasts the device name, what 5 toasts the bundled text, and every other value
	  * reaches the refresh after the switch.
	  */
	 private final Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1: // connection state changed
					updateStatus("");
					return;
				case 4: // device connected
					// save the connected device's name
					mConnectedDeviceName = msg.getData().getString("device_name");
					Toast.makeText(getApplicationContext(), "Connected to "
							+ mConnectedDeviceName, Toast.LENGTH_SHORT).show();
					break;
				case 5: // toast message
					Toast.makeText(getApplicationContext(), msg.getData().getString("toast"),
							Toast.LENGTH_SHORT).show();
					break;
				}
				updateStatus("");
			}
		};
		
		public void updateStatus(String status){
			Log.d(TAG, "update ui status");
			// An empty status means the caller wants the service's current text, so the title
			// becomes device_label, three spaces, then getStatusCN output.
			if("".equals(status)){
				status = mService.getStatusCN();
			}
			
			String orgTitle = getString(R.string.device_label);
			this.setTitle(orgTitle+"   "+status);
		}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case REQUEST_CONNECT_DEVICE:
            if (resultCode == Activity.RESULT_OK) {
                // Get the device MAC address
                String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                // An address that fails the format check ends the handling silently, so
                // getRemoteDevice never receives it.
                if (!BluetoothAdapter.checkBluetoothAddress(address))
                	return;
                BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
                
                // The toast is shown right after connect returns, whatever state the handler later
                // reports.
                mService.connect(device);
                
                UIHelper.showToast(this, "蓝牙服务启动成功");
            }
            break;
        case REQUEST_ENABLE_BT:
            // Any result other than OK closes this screen after a toast.
            if (resultCode != Activity.RESULT_OK) {
                Toast.makeText(this, R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT).show();
                finish();
            }
            break;
        }
    }
}
