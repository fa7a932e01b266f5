/*
 * Password-change screen. The submit click validates the three fields and asks for confirmation in
 * a dialog. Confirming starts GetDataTask, which shows a progress dialog, calls the gateway
 * through submitChangePwd and stores the outcome text in msg. It then posts a message whose what
 * is the task type. The handler maps type 0 to updateUiData, which shows msg and clears the
 * fields. validInput must run first, because it fills the oldPwd and newPwd fields that
 * submitChangePwd sends.
 */
package com.sydabex.settings.changepwd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.sydabex.R;
import com.sydabex.gateway.GateWayCallResult;
import com.sydabex.gateway.system.SysGWService;
import com.sydabex.util.StringHelper;
import com.sydabex.util.UIHelper;

/**
 * 设置界面的修改密码按钮实现类
 */
public class ChangePwdActivity extends Activity implements
		View.OnClickListener {

	private EditText oldPassword_editText; // 原先的密码编辑框
	private EditText newPassword_editText; // 新密码的编辑框
	private EditText confirmPassword_editText; // 确认密码编辑框
	private Button button; // 提交按钮
	private String oldPwd; // 原密码
	private String newPwd; // 新密码
	private String confirmPwd; // 确认密码

	/**
	 * Outcome text, written in the background step and read by updateUiData on the UI thread.
	 */
	private String msg = "";
	/**
	 * Message code 0 is the only one that refreshes the screen; it matches the task type passed by
	 * changePwdDialog.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				updateUiData();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};  //刷新界面UI

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_modifypasswrod);
		// 加载控件
		oldPassword_editText = (EditText) findViewById(R.id.ModifyPassword_oldPassword_editText);
		newPassword_editText = (EditText) findViewById(R.id.ModifyPassword_newPassword_editText);
		confirmPassword_editText = (EditText) findViewById(R.id.ModifyPassword_confirmPassword_editText);
		button = (Button) findViewById(R.id.ModifyPassword_submit_button);
		button.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ModifyPassword_submit_button:
			if (validInput()) {
				changePwdDialog();
			}
			break;
		}

	}
	/**
	 * 更改密码Dialog
	 */
	private void changePwdDialog(){
		// The dialog cannot be dismissed by back or by tapping outside, so the user must choose OK
		// or Cancel; OK starts the task with type "0".
		AlertDialog.Builder aDialog=new AlertDialog.Builder(this);
		aDialog.setTitle(R.string.dialog_title)
		.setCancelable(false)
		.setMessage("您确定要修改此账户的密码么?")
		.setPositiveButton(R.string.OK_label, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				new GetDataTask().execute(new String[]{String.valueOf(0)});
			}
		})
		.setNegativeButton(R.string.Cancel_label, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		aDialog.show();
	}
	private class GetDataTask extends AsyncTask<String, Void, Void>{
		ProgressDialog dialog=new ProgressDialog(ChangePwdActivity.this);
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage(getResources().getText(R.string.dialog_loading));
			dialog.show();
		}
		@Override
		protected Void doInBackground(String... params) {
			// The same type value selects the work here and becomes the message code below, so a
			// new type needs a case both here and in the handler.
			int type=Integer.valueOf(params[0]);
			switch (type) {
			case 0:
				submitChangePwd();   //修改密码
				break;
			}
			// Posted from the background step, so the result alert may appear before onPostExecute
			// closes the progress dialog.
			handler.sendEmptyMessage(type);
			return null;
		}
		
		/**
		 * Runs on the UI thread after doInBackground returns and closes the progress dialog if it
		 * is still open.
		 */
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(dialog.isShowing()){
				dialog.dismiss();
			}
		}
	}
	/**
	 * 提交修改密码的逻辑
	 */
	private void submitChangePwd() {
		GateWayCallResult gwcr = new SysGWService(this).changePsw(oldPwd,
				newPwd);
		// On success the gateway content is shown as is; on failure it is replaced by a tip that
		// createTips builds from the result code and that content.
		msg = gwcr.getContent();
		if (!gwcr.isSuccess()) {
			// 取错误提示
			String rescode = gwcr.getRescode() + "";
			msg = StringHelper.createTips(this, rescode, msg);
		}
	}

	
	/**
	 * 输入校验
	 * @return true 校验通过
	 */
	private boolean validInput() {
		// Besides validating, this saves the three values into fields that submitChangePwd and
		// updateUiData use later. Blank checks go through StringHelper.isBlank, but the match
		// check compares the raw strings.
		boolean result = false;
		oldPwd = oldPassword_editText.getText().toString();
		newPwd = newPassword_editText.getText().toString();
		confirmPwd = confirmPassword_editText.getText().toString();
		// 判断输入是否合法
		if (StringHelper.isBlank(oldPwd)) {
			UIHelper.showToast(this, "请输入原密码");
		} else if (StringHelper.isBlank(newPwd)) {
			UIHelper.showToast(this, "请输入新密码");
		} else if (StringHelper.isBlank(confirmPwd)) {
			UIHelper.showToast(this, "请输入确认密码");
		} else if (!confirmPwd.equals(newPwd)) {
			UIHelper.showToast(this, "新密码和确认密码不相同，请您重新输入");
		} else {
			result = true;
		}
		return result;
	}
	
	/**
	 * 界面更新
	 * 页面提示
	 */
	private void updateUiData(){
		UIHelper.AlertDialog(this, msg);
		// After a passed validation all three values are non-blank, so the fields are cleared
		// whether the change succeeded or not.
		if(!"".equals(oldPwd)||!"".equals(newPwd)||!"".equals(confirmPwd)){
			oldPassword_editText.setText("");
			newPassword_editText.setText("");
			confirmPassword_editText.setText("");
		}
	}
}
