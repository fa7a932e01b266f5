/*
 * Lets the user type a message and submit it to the server, or open the message search screen. A
 * submit first checks that the text is not blank. It then runs GetDataTask, which calls
 * submitMessage on a worker thread and posts message 0. The handler then shows handleResult in a
 * dialog on the main thread. The input text is read into message on every click, before the button
 * is checked, so the worker sends the text captured at that click.
 */
package com.sydabex.message.ui;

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
import com.sydabex.gateway.GateWayCallResult;
import com.sydabex.message.service.MessageService;
import com.sydabex.util.StringHelper;
import com.sydabex.util.UIHelper;

import java.io.IOException;

public class MessageSendActivity extends Activity implements View.OnClickListener{
	
	private static final String TAG = "AndroidClient MessageActivity";
	//定义输入框和按钮
	private EditText inputMessge_editeText;
	private Button submit_Button;
	private Button showMessage_Button;
	
	/**
	 * Shared between threads: onClick writes message before the task starts, and submitMessage
	 * writes handleResult before the handler reads it.
	 */
	private String message;
	private String handleResult;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_message);
		
		//引用资源ID
		inputMessge_editeText = (EditText)findViewById(R.id.Message_message_editText);
		submit_Button = (Button)findViewById(R.id.Message_submit_Button);
		showMessage_Button = (Button)findViewById(R.id.Message_showMessage_Button);
		
		//按钮加入监听
		submit_Button.setOnClickListener(this);
		showMessage_Button.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		//通过监听获取输入的数据
		message = inputMessge_editeText.getText().toString();
		switch (v.getId()) {
		case R.id.Message_submit_Button:
			if (validInput()){
				//提交留言
				new GetDataTask().execute(String.valueOf(0));
			}
			break;
						
		case R.id.Message_showMessage_Button:
			Intent intent = new Intent(MessageSendActivity.this,MessageShowActivity.class);
			startActivity(intent);
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * The string argument selects the work: 0 submits, while any other value does nothing but
	 * still posts its number, which the handler ignores.
	 */
	private class GetDataTask extends AsyncTask<String, Void, Void>{
		ProgressDialog dialog = new ProgressDialog(MessageSendActivity.this);
		
		@Override
		protected Void doInBackground(String... params) {
			int type = Integer.valueOf(params[0]);
			switch (type) {
			case 0:
				submitMessage();
				break;
			default:
				break;
			}
			// Posting to the handler instead of calling updateUI here keeps creation of the dialog
			// on the main thread.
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
	 * An IOException leaves cr null, which turns into the network error text. Otherwise the
	 * reply's content is stored without checking whether the call succeeded.
	 */
	private void submitMessage(){
		MessageService service = new MessageService(this);
		GateWayCallResult cr = null;
		try {
			cr = service.sendMessage(message);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			Log.d(TAG, "notice error !" + ioe.getMessage());
		}
		if (cr != null)
			handleResult = cr.getContent();
		else
			handleResult = getString(R.string.network_error);
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				updateUI();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * On blank input this shows a toast and returns false, so no task is started.
	 */
	private boolean validInput(){
		boolean result = true;
		if (StringHelper.isBlank(message) == true){
			result = false;
			UIHelper.showToast(this, "留言信息不能为空");
		}
		return result;
	}
	
	private void updateUI(){
		// Shows either the server reply or the network error text that submitMessage stored.
		UIHelper.AlertDialog(this, handleResult);
	}
		
}
