/*
 * Registers a new account from a phone-number field and two password fields. onRegisterClick
 * checks the input, then starts a BackGround2Task tagged with the register button id. That task
 * calls doInBackground, which stores the service reply in the result field and signals the
 * handler. handleMessage then shows that stored reply as a toast.
 */
package com.sydabex.register.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.sydabex.R;
import com.sydabex.register.service.RegisterService;
import com.sydabex.tel.base.BackGround2Task;
import com.sydabex.tel.base.BackGroundInterface;
import com.sydabex.tel.base.UpdateUI2Handler;
import com.sydabex.util.UIHelper;

public class RegisterActivity extends Activity implements
		BackGroundInterface {
	private EditText userid = null;
	private EditText password = null;
	private EditText password2 = null;

	private String struserid;
	private String strPassword;
	private UpdateUI2Handler handler;
	private String result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);

		userid = (EditText) findViewById(R.id.register_userid);
		password = (EditText) findViewById(R.id.register_password);
		password2 = (EditText) findViewById(R.id.register_password2);
		handler = new UpdateUI2Handler(this);
	}

	/**
	 * Checks run in order and stop at the first failure. Input made only of spaces counts as
	 * empty, but the match check compares the untrimmed strings, so "ab" and "ab " are rejected as
	 * different.
	 */
	public void onRegisterClick(View v) {
		struserid = userid.getText().toString();
		strPassword = password.getText().toString();
		String strPassword2 = password2.getText().toString();
		if ("".equals(struserid.trim())) {
			UIHelper.showToast(this, "手机号不能为空");
		} else if ("".equals(strPassword.trim())) {
			UIHelper.showToast(this, "密码不能为空");
		} else if ("".equals(strPassword2.trim())) {
			UIHelper.showToast(this, "确认密码不能为空");
		} else if (!strPassword.equals(strPassword2)) {
			UIHelper.showToast(this, "两次输入密码不一致，请重新输入");
		} else {
			new BackGround2Task(this)
					.execute(new Integer[] { R.id.register_register_btn });
		}

	}

	/**
	 * Stores its outcome in the result field rather than returning it, because handleMessage reads
	 * that field once the empty message arrives.
	 */
	@Override
	public void doInBackground(Integer... params) {
		RegisterService service = new RegisterService(this);
		try {
			result = service.register(struserid, strPassword);
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the exception text replaces the reply, so the user still gets a toast
			// instead of nothing.
			result = "出现异常:" + e.getMessage();
		}
		handler.sendEmptyMessage(R.id.register_register_btn);
	}

	@Override
	public void handleMessage(Message msg) {
		UIHelper.showToast(this, result);
	}

}
