/*
 * Collects a time range and an optional content filter, queries the first page of matching
 * messages, and opens the result list. onClick calls validTime, which reads the three fields into
 * members and checks the range. GetDataTask then runs queryMessages on a worker thread and posts
 * message 0. The handler then checks rescode and messageList on the main thread. queryMessages
 * stores the filters in the shared MessageHelper, so MessageListActivity can fetch further pages
 * for the same query.
 */
package com.sydabex.message.ui;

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
import com.sydabex.common.CConstants;
import com.sydabex.gateway.GateWayCallResult;
import com.sydabex.message.service.MessageHelper;
import com.sydabex.message.service.MessageInfo;
import com.sydabex.message.service.MessageService;
import com.sydabex.util.DateTimeUtil;
import com.sydabex.util.StringHelper;
import com.sydabex.util.UIHelper;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MessageShowActivity extends Activity implements View.OnClickListener{
	
	private static final String TAG = "MessageShowActivity";
	//查询按钮
	private Button check_button;
	
	private EditText beginTime_editText;
	private EditText endTime_editText;
	private EditText findContent_editText;
	
	/**
	 * Starts empty and is replaced by the server's list after any call that returns a result.
	 */
	private List<MessageInfo> messageList;
	/**
	 * Null after a failed call; updateUiData treats that as failure, because equals against the
	 * constant returns false.
	 */
	private String rescode;
	
	private String beginTime;
	private String endTime;
	private String content;
	private MessageHelper helper = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_showmessage);
		messageList = new ArrayList<MessageInfo>();
		helper = MessageHelper.getInstance();
		
		beginTime_editText = (EditText)findViewById(R.id.ShowMessage_beginTime_eidtText);
		//默认代入当天的开始时间
		beginTime_editText.setText(StringHelper.getTodatAtTime());
		endTime_editText = (EditText)findViewById(R.id.ShowMessage_endTime_eidtText);
		//默认代入当天的结束时间
		endTime_editText.setText(StringHelper.getTodataLastTime());
		findContent_editText = (EditText)findViewById(R.id.ShowMessage_findContent_eidtText);
		
		check_button = (Button)findViewById(R.id.ShowMessage_check_button);
		check_button.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ShowMessage_check_button:
			if(validTime()){
				new GetDataTask().execute(String.valueOf(0));
			}
			break;
		default:
			break;
		}
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				updateUiData();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Only argument 0 runs a query; any other value still posts its number, which the handler
	 * ignores.
	 */
	private class GetDataTask extends AsyncTask<String, Void, Void>{
		ProgressDialog dialog = new ProgressDialog(MessageShowActivity.this);
		@Override
		protected Void doInBackground(String... params) {
			int type = Integer.valueOf(params[0]);
			switch (type) {
			case 0:
				queryMessages();
				break;
			default:
				break;
			}
			handler.sendEmptyMessage(type);
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(dialog.isShowing())
				dialog.dismiss();
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage(getResources().getText(R.string.dialog_loading));
			dialog.show();
		}
	}
	
	/**
	 * The filters are saved in the helper before the request so later page fetches reuse them. The
	 * page requested is the helper's next page, and MessageListActivity sets the current page to 0
	 * when the back key leaves it.
	 */
	private void queryMessages(){
		MessageService service = new MessageService(this);
		GateWayCallResult cr = null;
		
		// 新的查询开始，重置变量
		helper.setBeginTime(beginTime);
		helper.setContent(content);
		helper.setEndTime(endTime);
		
		try {
			int requestPage = helper.getNextPage();
			cr = service.getMessageList(beginTime, endTime, content, requestPage);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// On an IOException cr stays null, so rescode is cleared to trigger the failure alert, and
		// messageList keeps its earlier value.
		if (cr == null) {
			rescode = null;
			return;
		}
		rescode = cr.getRescode();
		messageList = (List<MessageInfo>) cr.getData();
	}
	
	/**
	 * Stores all three fields even when the check fails; only the time range goes to
	 * DateTimeUtil.checkDateTime, so an empty content filter passes.
	 */
	private boolean validTime(){
		beginTime = beginTime_editText.getText().toString();
		endTime = endTime_editText.getText().toString();
		content = findContent_editText.getText().toString();
		if (DateTimeUtil.checkDateTime(this ,beginTime, endTime))
			return true;
		else
			return false;
	}
	
	private void updateUiData(){
		// A success code with zero rows shows a toast instead of opening the list, so
		// MessageListActivity is only started with at least one row. Any other code, null
		// included, shows a generic failure alert.
		if (CConstants.WS_RESPONSE_OK.equals(rescode)){
			if(messageList.size() > 0){
				Intent intent = new Intent(MessageShowActivity.this,MessageListActivity.class);
				// Passed as a Serializable extra under the same key that MessageListActivity reads
				// in getDataFromLastActivity.
				intent.putExtra("result", (Serializable)messageList);
				startActivity(intent);
			}else{
				UIHelper.showToast(MessageShowActivity.this, "暂无记录！");
			}
		}else{
			UIHelper.AlertDialog(MessageShowActivity.this, "操作失败");
		}
	}
}
