/*
 * Manages one RFCOMM link to a printer and reports its progress to a Handler. connect drops any
 * old socket, then connects on a background thread that ends in connected or connectionFailed.
 * Both of those check that their socket is still the current one, so a superseded attempt changes
 * nothing. Every state change goes through setState, which also posts message 1. printMessage
 * writes only while connected. One shared instance is stored and fetched through the static setter
 * and getter.
 */
package com.sydabex.device;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * The printer link, kept as one shared instance. It tells its handler: 1 state changed
 * (arg1 = new state), 4 connected (data "device_name"), 5 a toast (data "toast").
 */
public class BluetoothService {

	private static final String TAG = "BluetoothService";

	// serial-port profile
	private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private static final int STATE_NONE = 0;
	private static final int STATE_CONNECTING = 2;
	private static final int STATE_CONNECTED = 3;

	/**
	 * Holds whatever setInstance last stored; getInstance returns null before the first call.
	 */
	private static BluetoothService instance = null;

	private Handler mHandler;
	private int mState = STATE_NONE;
	private BluetoothSocket mSocket = null;
	private OutputStream mOutStream = null;

	public BluetoothService(Context context, Handler handler) {
		mHandler = handler;
	}

	public static BluetoothService getInstance() {
		return instance;
	}

	public static void setInstance(BluetoothService service) {
		instance = service;
	}

	public synchronized void setContext(Context context, Handler handler) {
		mHandler = handler;
	}

	public synchronized int getState() {
		return mState;
	}

	public synchronized String getStatusCN() {
		switch (mState) {
		case STATE_CONNECTING:
			return "正在连接";
		case STATE_CONNECTED:
			return "已连接";
		default:
			return "未连接";
		}
	}

	/**
	 * Posts what 1 with arg1 set to the new state and arg2 set to -1, so every transition reaches
	 * the handler.
	 */
	private synchronized void setState(int state) {
		mState = state;
		mHandler.obtainMessage(1, state, -1).sendToTarget();
	}

	private void sendToast(String text) {
		Message msg = mHandler.obtainMessage(5);
		Bundle bundle = new Bundle();
		bundle.putString("toast", text);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	/**
	 * Socket creation happens on the caller's thread while the lock is held. The blocking
	 * socket.connect() runs on a new thread, so this method returns at once with the state set to
	 * CONNECTING.
	 */
	public synchronized void connect(final BluetoothDevice device) {
		closeSocket();
		final BluetoothSocket socket;
		try {
			socket = device.createRfcommSocketToServiceRecord(MY_UUID);
		} catch (IOException e) {
			Log.e(TAG, "create socket failed", e);
			setState(STATE_NONE);
			sendToast("无法连接打印机");
			return;
		}
		mSocket = socket;
		setState(STATE_CONNECTING);
		new Thread() {
			@Override
			public void run() {
				try {
					socket.connect();
					connected(socket, device);
				} catch (IOException e) {
					Log.e(TAG, "connect failed", e);
					connectionFailed(socket);
				}
			}
		}.start();
	}

	private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) throws IOException {
		// stop() or a newer connect() dropped this socket meanwhile
		if (socket != mSocket)
			return;
		mOutStream = socket.getOutputStream();
		setState(STATE_CONNECTED);
		Message msg = mHandler.obtainMessage(4);
		Bundle bundle = new Bundle();
		bundle.putString("device_name", device.getName());
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	/**
	 * A failure from a socket that stop() or a newer connect() already replaced is ignored.
	 * Without this check, it would close the newer socket and show a false toast.
	 */
	private synchronized void connectionFailed(BluetoothSocket socket) {
		if (socket != mSocket)
			return;
		closeSocket();
		setState(STATE_NONE);
		sendToast("无法连接打印机");
	}

	public synchronized void stop() {
		closeSocket();
		setState(STATE_NONE);
	}

	/**
	 * Not synchronized itself; every caller in this class is, so the two fields change under the
	 * object lock.
	 */
	private void closeSocket() {
		if (mSocket != null) {
			try {
				mSocket.close();
			} catch (IOException e) {
				Log.e(TAG, "close socket failed", e);
			}
		}
		mSocket = null;
		mOutStream = null;
	}

	/**
	 * Calls made while not connected are dropped silently. Text is encoded as GBK bytes before it
	 * is written.
	 */
	public synchronized void printMessage(String message) {
		if (mState != STATE_CONNECTED)
			return;
		try {
			mOutStream.write(message.getBytes("GBK"));
			mOutStream.flush();
		} catch (IOException e) {
			Log.e(TAG, "print failed", e);
			// A failed write tears the link down the same way connectionFailed does, so the state
			// returns to NONE and the user is told.
			closeSocket();
			setState(STATE_NONE);
			sendToast("打印机连接已断开");
		}
	}
}
