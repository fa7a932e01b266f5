/*
 * Validates a begin and end time typed by the user, then fetches the first page of bill records on
 * a background thread and shows the outcome on the main thread. The click handler runs validTime
 * first, which fills beginTime and endTime; GetDataTask then calls submit, which stores the range
 * in the shared BillHelper and fills cr, billList and tips. The handler then calls updateUiData,
 * which shows a toast, an alert with the result code, or opens BillListActivity with the records
 * so that it can request later pages from the same helper.
 */
package com.sydabex.bill.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.sydabex.R;
import com.sydabex.common.CConstants;
import com.sydabex.gateway.GateWayCallResult;
import com.sydabex.gateway.system.AccountInfo;
import com.sydabex.gateway.system.SysGWService;
import com.sydabex.util.DateTimeUtil;
import com.sydabex.util.StringHelper;
import com.sydabex.util.UIHelper;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @description show accounts records according to begin time and end time 
 **/
public class BillActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "AccountActivity";
	
    /** begin time EditText **/
	private EditText beginTime_editText;
	/** end time EditText **/
	private EditText endTime_editText;
	/** check button **/
	private Button check_button;
	/** begin time **/
	private String beginTime;
	/** end time **/
	private String endTime;
	/** bill detail list **/
	private List<AccountInfo> billList;
	/** server return for bill information **/
	private GateWayCallResult cr = null;
	/**
	 * Shared singleton that carries the query range and page number over to BillListActivity.
	 */
	private BillHelper helper = null;
	/**
	 * Non-blank only after a network failure, and updateUiData checks it before it reads cr.
	 */
	private String tips = "";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_account);
		
		billList = new ArrayList<AccountInfo>();
		helper = BillHelper.getInstance();
		
		beginTime_editText = (EditText) findViewById(R.id.Account_beginTime_eidtText);
		// Both fields are prefilled from StringHelper, so a query can run without any typing.
		beginTime_editText.setText(StringHelper.getTodatAtTime());
		endTime_editText = (EditText) findViewById(R.id.Account_endTime_eidtText);
		endTime_editText.setText(StringHelper.getTodataLastTime());
		check_button = (Button) findViewById(R.id.Account_check_button);
		check_button.setOnClickListener(this);
	}

	/**
	 * @description to trigger different button
	 **/
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Account_check_button:	
			// An invalid range starts no task; validTime has already filled the two fields that
			// submit reads on the background thread.
			if(validTime()){
				new GetDataTask().execute(String.valueOf(0));
			}
			break;

		}
	}

	/**
	 * @description consume network resources to get information  from server
	 **/
	private void submit() {
		SysGWService service = new SysGWService(this);
		try {
			// The range is stored in the helper so BillListActivity can ask for further pages of
			// the same query.
			helper.setBeginTime(beginTime);
			helper.setEndTime(endTime);
			int requestPage = helper.getNextPage();
			cr =  service.getBillInfo(beginTime, endTime, requestPage);
		} catch (IOException e) {
			e.printStackTrace();
			Log.d(TAG, "notice error !" + e.getMessage());
		}

		// A null cr means no response was received, and the network error text goes to tips.
		if (cr == null) {
			tips = getString(R.string.network_error);
		} else if (cr.isSuccess()) {
			// On failure billList is left as it is, and updateUiData reads the result code from cr
			// instead.
			billList = (List<AccountInfo>) cr.getData();
		} 
	}

	/**
	 * @description to check if time is valid
	 * @return Ture when valid
	 **/
	private boolean validTime(){
		beginTime = beginTime_editText.getText().toString();
		endTime = endTime_editText.getText().toString();
		// DateTimeUtil is passed the activity as context, and its false result blocks the query.
		return DateTimeUtil.checkDateTime(this, beginTime, endTime);
	}
	
	/**
	 * @description to keep the server returns ,or to show error code
	 **/
	private void updateUiData() {
		
		if(!StringHelper.isBlank(tips)){
			UIHelper.showToast(this, tips);
		} else if (cr.isSuccess()) {
			
			// The records travel under the key "result", which BillListActivity reads back in
			// getDataFromLastActivity.
			if(billList.size()>0){
				Intent intent = new Intent(this, BillListActivity.class);
				intent.putExtra("result", (Serializable)billList);
				startActivity(intent);
				
			}else{
				UIHelper.showToast(this, "暂无记录！");
			}
			
		} else {

			// Shows both the raw result code and its text from CConstants.tranResCode.
			UIHelper.AlertDialog(
					this,
					"操作失败：\n" + "代码：" + cr.getRescode() + "\n"
							+ CConstants.tranResCode(cr.getRescode()));
		}
	}

	/**
	 * @description handler to update UI
	 **/
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message Msg) {
			switch (Msg.what) {
			case 0: {
				updateUiData();
			}
				break;
			}
		}
	};

	/**
	 * @description start thread to update UI
	 **/
	private class GetDataTask extends AsyncTask<String, Void, Void> {
		/**
		 * Shown in onPreExecute and dismissed in onPostExecute, both on the main thread.
		 */
		ProgressDialog dialog = new ProgressDialog(BillActivity.this);

		@Override
		protected Void doInBackground(String... params) {
			int type = Integer.valueOf(params[0]);
			switch (type) {
			case 0: {
				submit();
			}
				break;

			}
			// Sent only after submit returns, so updateUiData sees the finished state, and it runs
			// on the main thread through the handler.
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
