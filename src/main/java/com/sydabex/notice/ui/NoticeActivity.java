/*
 * Notice search screen. The user enters a begin time, an end time and search text; submit checks
 * the times with DateTimeUtil, then GetDataTask runs the query on a background thread and stores
 * the result in cr and n_List. When the query finishes, the background thread sends message 0 to
 * handler, whose goToList runs on the main thread and either opens NoticeListActivity with the
 * list or shows a toast or alert. A progress dialog is shown before the task and dismissed after
 * it.
 */
package com.sydabex.notice.ui;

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
import android.widget.TextView;

import com.sydabex.R;
import com.sydabex.gateway.GateWayCallResult;
import com.sydabex.notice.service.NoticeInfo;
import com.sydabex.notice.service.NoticeService;
import com.sydabex.util.DateTimeUtil;
import com.sydabex.util.StringHelper;
import com.sydabex.util.UIHelper;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NoticeActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "Android Client NoticeActivity";
	private GateWayCallResult cr = null;
	private EditText beginTime_editText;
	private EditText endTime_editText;
	private EditText findContent_editText;

	
	private String beginTime;
	private String endTime;
	private String content;
	
	private Button submit_button;
	
	TextView beginTime_label;
	TextView endTime_label;
	TextView findContent_label;

	
	private List<NoticeInfo> n_List;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_notice);
		
		// Starts as an empty list so goToList has a non-null list if a query fails.
		n_List = new ArrayList<NoticeInfo>();
		beginTime_editText = (EditText) findViewById(R.id.Notice_beginTime_eidtText);
		beginTime_editText.setText(StringHelper.getTodatAtTime());
		endTime_editText = (EditText) findViewById(R.id.Notice_endTime_eidtText);
		endTime_editText.setText(StringHelper.getTodataLastTime());
		findContent_editText = (EditText) findViewById(R.id.Notice_findContent_eidtText);		
		submit_button = (Button) findViewById(R.id.Notice_submit_button);
		submit_button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// Field values are captured on the UI thread before the task starts; submitNotice reads
		// these fields from the background thread.
		beginTime = beginTime_editText.getText().toString();
		endTime = endTime_editText.getText().toString();
		content = findContent_editText.getText().toString();
		
		switch (v.getId()) {
		case R.id.Notice_submit_button:
			if(DateTimeUtil.checkDateTime(NoticeActivity.this, beginTime, endTime))
			{

				// The task parameter "0" selects case 0 both in doInBackground and in
				// handleMessage.
				new GetDataTask().execute(new String[] { String.valueOf(0) });
			}

			break;
		}
	}

	/**
	 * The Handler is created while the activity is constructed on the main thread, so
	 * handleMessage runs there and may start activities and show dialogs.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message Msg) {
			switch (Msg.what) {
			case 0:
				goToList();
				break;

			}

		}
	};

	private void submitNotice() {
		NoticeService service = new NoticeService(this);

		try {
			cr = service.getNotice(beginTime,endTime,content);

		} catch (IOException e) {
			e.printStackTrace();
			Log.d(TAG, "notice error !" + e.getMessage());
		}
		if (cr.isSuccess()) {
			// The unchecked cast relies on getNotice putting a List of NoticeInfo into data on
			// success.
			n_List = (List<NoticeInfo>) cr.getData();
		}
	}

	private void goToList() {
		if (cr.isSuccess()) {
			if (n_List.size() > 0) {
				// 序列化传值
				Intent it = new Intent(this, NoticeListActivity.class);
				// The list is passed as a Serializable extra under "list", which
				// NoticeListActivity reads back with the same key.
				it.putExtra("list", (Serializable) n_List);
				startActivity(it);
			} else {
				UIHelper.showToast(this, "暂无记录！");
			}
		} else {
			UIHelper.AlertDialog(this, "操作失败");
		}

	}

	private class GetDataTask extends AsyncTask<String, Void, Void> {
		ProgressDialog dialog = new ProgressDialog(NoticeActivity.this);

		@Override
		protected Void doInBackground(String... params) {
			int type = Integer.valueOf(params[0]);

			switch (type) {
			case 0:
				submitNotice();
				break;
			}

			// The message is sent only after submitNotice returns, so goToList sees the updated cr
			// and n_List.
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
			dialog.setMessage(NoticeActivity.this.getResources().getText(
					R.string.dialog_loading));
			dialog.show();
		}
	}

}
