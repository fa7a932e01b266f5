package com.sydabex.balance.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sydabex.R;
import com.sydabex.common.CConstants;
import com.sydabex.gateway.GateWayCallResult;
import com.sydabex.gateway.system.SysGWService;

/**
 * @description 查询账户余额
 **/
public class BalanceActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "BalanceActivity";
	/** check balance button **/
	private Button checkBalace_Button;
	/** show balance TextView**/
	private TextView showBalace_TextView;
	/** balance information **/
	private String balance;
	private String tips = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_balance);
		checkBalace_Button = (Button)findViewById(R.id.Balance_confirmBalance_button);
		showBalace_TextView = (TextView) findViewById(R.id.Balance_showBalance_textView);
		checkBalace_Button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Balance_confirmBalance_button: 
			// The "0" selects the balance query in doInBackground and is also the message code
			// that handleMessage matches as case 0.
			new GetDataTask().execute(String.valueOf(0));
			break;
		}
	}

	private void submitQueryBalance() {
		SysGWService service = new SysGWService(this);
		// Runs on the AsyncTask worker thread. The result goes into the balance field so the
		// handler can read it later on the main thread.
		GateWayCallResult gwcr = service.getBalance();
		balance = gwcr.getContent();
		// A failed call carries no balance; the handler shows this text instead.
		tips = gwcr.isSuccess() ? "" : CConstants.tranResCode(gwcr.getRescode());
	}
	
	/**
	 * @description handler to update UI
	 **/
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message Msg) {
			switch (Msg.what) {
			case 0: {
				showBalace_TextView.setText("".equals(tips) ? "您账户中的余额为："+balance : tips);
			}
				break;
			}
		}
	};

	/**
	 * @description start thread to update UI
	 **/
	private class GetDataTask extends AsyncTask<String, Void, Void> {
		ProgressDialog dialog = new ProgressDialog(BalanceActivity.this);

		@Override
		protected Void doInBackground(String... params) {
			int type = Integer.valueOf(params[0]);
			switch (type) {
			case 0: {
				submitQueryBalance();
			}
				break;
			}

			// Sent only after the query has returned, so case 0 sees balance and tips already set. The
			// handler was created with the activity, so setText runs on the main thread.
			handler.sendEmptyMessage(type);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage(getResources().getText(R.string.dialog_loading));
			dialog.show();
		}

	}

}
