/*
 * Shows the result text passed in the intent, then polls the order's status in a background task,
 * with a progress dialog shown. When polling ends, the handler on the main thread either replaces
 * the text with the order details or shows a toast with the error. Pressing back sets a volatile
 * flag that the polling loop reads between requests, so the loop stops early.
 */
package com.sydabex.charge.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.TextView;

import com.sydabex.R;
import com.sydabex.charge.service.ChargeService;
import com.sydabex.charge.service.PhoneInfo;
import com.sydabex.gateway.GateWayCallResult;
import com.sydabex.util.MyApplication;
import com.sydabex.util.StringHelper;
import com.sydabex.util.UIHelper;

import java.io.IOException;

public class QueryResultActivity extends Activity {

	private static final String TAG = "QueryResultActivity";
	private String resultStr;
	private TextView showResultTextView;
	private String userName;
	private String userKey;
	private GateWayCallResult cr = null;
	private PhoneInfo info = null;
	private String tips;
	private String orderId = "";
	/**
	 * Written on the main thread by onKeyDown and read by the background polling loop, hence
	 * volatile.
	 */
	private volatile boolean backPressed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_querylist);
		userName = MyApplication.getInstance(this).getUserName();
		userKey = MyApplication.getInstance(this).getUserKey();
		showResultTextView = (TextView) findViewById(R.id.QeuryResultList_showResult_TextView);
		resultStr = getIntent().getStringExtra("result");
		orderId = getIntent().getStringExtra("orderId");
		showResultTextView.setText(resultStr);

		// "1" becomes message code 1, which the handler routes to showResult.
		new GetDataTask().execute(String.valueOf(1));
	}

	private class GetDataTask extends AsyncTask<String, Void, Void> {

		ProgressDialog dialog = new ProgressDialog(QueryResultActivity.this);

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (dialog.isShowing())
				dialog.dismiss();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// showTime returns an empty string, so the message is just the loading text.
			dialog.setMessage(getResources().getText(R.string.dialog_loading) + showTime());
			dialog.show();
		}

		@Override
		protected Void doInBackground(String... Arr) {
			getQueryContent();
			handler.sendEmptyMessage(Integer.parseInt(Arr[0]));
			return null;
		}
	}

	private String showTime() {
		return "";
	}

	// Polls the order status once a second until it is final, an error occurs or back is pressed
	private void getQueryContent() {
		// Bounds 0 through 60 allow up to 61 requests, about a minute with the one-second pauses.
		for (int i = 0; i <= 60; i++) {
			ChargeService cs = new ChargeService(this);
			try {
				cr = cs.getPhoneInfoScan(orderId);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (cr == null) {
				tips = "联网失败";
				break;
			} else {
				if (cr.isSuccess()) {
					info = (PhoneInfo) cr.getData();
					// Either status ends polling; only "8" later replaces the text with the
					// details.
					if ("8".equals(info.getStatus())
							|| "7".equals(info.getStatus())) {
						break;
					} else {
						// Back is only checked after a successful non-final poll, so an in-flight
						// request still completes.
						if (!backPressed) {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							continue;
						} else {
							break;
						}
					}
				} else {
					tips = "验证错误";
					break;
				}
			}
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message Msg) {

			switch (Msg.what) {
			case 1:
				showResult();
				break;
			}
			super.handleMessage(Msg);
		}
	};

	private void showResult() {

		// A tip is set only on a network or validation failure; the initial text stays as it was.
		if (!StringHelper.isBlank(tips)) {
			UIHelper.showToast(QueryResultActivity.this, tips);
			return;
		}

		String msg = "";
		if (cr.isSuccess()) {
			// Any other final status, such as "7", keeps the intent's text.
			if ("8".equals(info.getStatus())) {
				msg = info.toString();
			} else {
				msg = resultStr;
			}
		} else {
			msg = resultStr;
		}
		showResultTextView.setText(msg);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backPressed = true;
			return super.onKeyDown(keyCode, event);
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
