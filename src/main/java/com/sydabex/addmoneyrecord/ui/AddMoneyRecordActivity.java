/*
 * Query screen for top-up records that starts with today's range from StringHelper in both date
 * fields. A click validates the range through DateTimeUtil and starts GetDataTask. The task calls
 * the gateway off the main thread, writing cr, tips and rechargeList, then messages the handler.
 * On the UI thread the handler shows a toast or opens AddMoneyRecordListActivity with the records
 * as the "result" extra. The range is also stored on the shared helper so the list screen can
 * request further pages with the same bounds.
 */
package com.sydabex.addmoneyrecord.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.sydabex.R;
import com.sydabex.addmoneyrecord.service.AddMoneyRecordHelper;
import com.sydabex.addmoneyrecord.service.AddMoneyRecordInfo;
import com.sydabex.gateway.GateWayCallResult;
import com.sydabex.gateway.system.SysGWService;
import com.sydabex.util.DateTimeUtil;
import com.sydabex.util.StringHelper;
import com.sydabex.util.UIHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>充值记录界面
 * 
 */
public class AddMoneyRecordActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "AddMoneyRecordActivity";
	private EditText beginTime_editText = null;
	private EditText endTime_editText = null;
	private Button submit_button = null;
	private String beginTime = null;
	private String endTime = null;
	// 充值记录集合
	private List<AddMoneyRecordInfo> rechargeList = null;
	// 网关返回类
	private GateWayCallResult cr = null;
	private String tips = "";
	private AddMoneyRecordHelper helper = null;

	/**
	 * 创建
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_addmoneyrecord);
		rechargeList = new ArrayList<AddMoneyRecordInfo>();
		helper = AddMoneyRecordHelper.getInstance();
		beginTime_editText = (EditText) this
				.findViewById(R.id.AddMoneyRecord_beginTime_eidtText);
		beginTime_editText.setText(StringHelper.getTodatAtTime());
		endTime_editText = (EditText) this
				.findViewById(R.id.AddMoneyRecord_endTime_eidtText);
		endTime_editText.setText(StringHelper.getTodataLastTime());
		submit_button = (Button) this
				.findViewById(R.id.AddMoneyRecord_check_button);
		submit_button.setOnClickListener(this);
	}

	/**
	 * 访问网关取得充值记录
	 */
	private void getData() {
		this.tips = "";
		SysGWService serivce = new SysGWService(this);
		// The list screen later reads these bounds back from the helper when it fetches further
		// pages.
		helper.setBeginTime(beginTime);
		helper.setEndTime(endTime);
		// The page number comes from the shared helper; the list screen advances it after taking
		// this page and resets it to 0 when it is left with the back key.
		int requestPage = helper.getNextPage();
		cr = serivce.getPrepaidRecord(beginTime, endTime, requestPage);
		if (cr == null) {
			this.tips = "网络错误";
		} else if (cr.isSuccess()) {
			// If the call fails, rechargeList keeps its earlier contents and the handler sets the
			// failure tip.
			rechargeList = (List<AddMoneyRecordInfo>) cr.getData();
		}	
	}
	
	
	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.AddMoneyRecord_check_button:
			beginTime = beginTime_editText.getText().toString();
			endTime = endTime_editText.getText().toString();
			if (DateTimeUtil.checkDateTime(this, beginTime, endTime)) {
				// The "0" argument is not read by doInBackground.
				new GetDataTask().execute(String.valueOf(0));
			}
			break;
		}
	}

	// 处理结果
	final private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message Msg) {
			// A call that returned an unsuccessful result replaces any tip with a generic failure
			// message before showResult runs.
			if (cr != null) {
				if (!cr.isSuccess()) {
					tips = "操作失败！";
				}
				showResult();
			}
		}
	};

	private void showResult() {
		if (!StringHelper.isBlank(tips)) {
			UIHelper.showToast(this, tips);
		} else {
			// A successful but empty result produces the "no records" toast instead of opening the
			// list.
			if (rechargeList.size() > 0) {
				Intent intent = new Intent(this,
						AddMoneyRecordListActivity.class);
				// The list travels as a Serializable extra, so the list screen gets a deserialized
				// copy rather than this object.
				intent.putExtra("result", (Serializable) rechargeList);
				startActivity(intent);
			} else {
				UIHelper.showToast(this, "暂无记录！");
			}
		}
	}

	// 异步执行，防止主线程阻塞
	private class GetDataTask extends AsyncTask<String, Void, Void> {
		/**
		 * The dialog is shown in onPreExecute and closed in onPostExecute, so it stays up for the
		 * gateway call.
		 */
		ProgressDialog dialog = new ProgressDialog(
				AddMoneyRecordActivity.this);

		@Override
		protected Void doInBackground(String... params) {
			getData();
			// The handler was created on the main thread with the activity, so showResult runs on
			// the UI thread even though this message is sent from the worker thread.
			handler.sendEmptyMessage(0);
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
			dialog
					.setMessage(AddMoneyRecordActivity.this.getResources()
							.getText(R.string.dialog_loading));
			dialog.show();
		}

	}

}
