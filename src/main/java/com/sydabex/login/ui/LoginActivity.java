/*
 * Login screen that checks the typed merchant code and password, makes sure a per-user key is
 * stored locally, logs in through the gateway on a background task and then opens the main tab
 * screen. A missing key is fetched from the gateway first. On creation it also builds a device
 * identifier string into the shared AppInfo and checks for an app update on a separate thread.
 * Background work only writes fields such as tips and cr and then posts a message; handleMessage
 * reads them afterwards to show a toast or move on. The remember checkbox decides whether the user
 * name is kept in the activity's private preferences.
 */
package com.sydabex.login.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.sydabex.MainTabActivity;
import com.sydabex.R;
import com.sydabex.common.CConstants;
import com.sydabex.entity.UserKeyCallResult;
import com.sydabex.gateway.GateWayCallResult;
import com.sydabex.gateway.system.SysGWService;
import com.sydabex.register.ui.RegisterActivity;
import com.sydabex.settings.UserKeyService;
import com.sydabex.tel.base.BackGround2Task;
import com.sydabex.tel.base.BackGroundInterface;
import com.sydabex.tel.base.UpdateUI2Handler;
import com.sydabex.update.GetUpdate;
import com.sydabex.update.UpdateManager;
import com.sydabex.util.AppInfo;
import com.sydabex.util.MobileInfo;
import com.sydabex.util.StringHelper;
import com.sydabex.util.UIHelper;

import java.util.Map;

public class LoginActivity extends Activity implements View.OnClickListener,
		BackGroundInterface {
	private static final String ISREMEMBER_USERNAME = "false";
	private static final String USERNAME = "";
	private UpdateUI2Handler handler;
	private EditText name;
	private EditText psw;
	private Button btnLogin;
	private Button btnRegister;
	private boolean isRemember;
	private CheckBox rememberUserNameCheckBox;
	private SharedPreferences myPres = null;
	private String userName;
	private String password;
	/**
	 * Message shown after a login attempt; onClick resets it to empty, and any non-blank value
	 * stops showResult from opening the main screen.
	 */
	private String tips = "";
	private UpdateManager updateMgr;
	private AppInfo app;
	/**
	 * Result of the latest gateway login; while it is null, showResult reports a network error.
	 */
	private GateWayCallResult cr = null;
	private UserKeyService service = new UserKeyService(LoginActivity.this);
	private String downloadUrl;
	private String apkName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		handler = new UpdateUI2Handler(this);
		this.init();

		setAppInfo();
		startUpdate();
	}

	/**
	 * Acts only when given at least one parameter; onClick passes 0. If fetching a missing key
	 * fails, doLogin is skipped and tips already holds the reason. The stored key is split into
	 * the first 64 characters as the DES3 key and the rest as the MD5 key, so a 96-character key
	 * gives 64 and 32. A key shorter than 64 makes substring throw. Message 0 is sent on every
	 * path that runs.
	 */
	@Override
	public void doInBackground(Integer... params) {
		if (params != null && params.length > 0) {
			boolean isAdd = true;
			if (!service.checkUserKey(userName))
				isAdd = this.addUserKey();
			if (isAdd) {
				String userKey = service.getUserKeyFromDB(userName);
				String des3key = userKey.substring(0, 64);
				String md5key = userKey.substring(64);
				service.updateUserInfo(userName, password, md5key, "", des3key);
				doLogin();
			}
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * Case 3 opens the update flow only when autoUpdate found a non-empty download URL; other
	 * codes are ignored.
	 */
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			showResult();
			break;
		case 3:
			if (!"".equals(downloadUrl))
				updateMgr.checkUpdateInfo(downloadUrl, apkName);
			break;
		}
	}

	private void init() {
		updateMgr = new UpdateManager(this);
		app = AppInfo.getInstance();
		myPres = this.getPreferences(MODE_PRIVATE);
		name = (EditText) findViewById(R.id.id_username);
		psw = (EditText) findViewById(R.id.id_password);
		psw.setOnEditorActionListener(editorListener);
		btnLogin = (Button) findViewById(R.id.id_login_btn);
		btnRegister = (Button) findViewById(R.id.login_register_btn);
		rememberUserNameCheckBox = (CheckBox) findViewById(R.id.remenberUserNameId);
		rememberUserNameCheckBox.setOnCheckedChangeListener(changeedListener);
		btnLogin.setOnClickListener(this);
		btnRegister.setOnClickListener(this);
		getPres();
	}

	private void getPres() {
		isRemember = myPres.getBoolean(ISREMEMBER_USERNAME, false);
		String username = myPres.getString(USERNAME, "");
		rememberUserNameCheckBox.setChecked(isRemember);
		name.setText(username);
	}

	/**
	 * Called only after a successful login. Nothing is written when the box is unchecked, because
	 * the checkbox listener has already cleared the entries.
	 */
	private void savePres() {
		if (isRemember) {
			SharedPreferences.Editor editor = myPres.edit();
			editor.putBoolean(ISREMEMBER_USERNAME, isRemember);
			editor.putString(USERNAME, userName);
			editor.commit();
		}
		System.gc();
	}

	/**
	 * Runs on the thread from startUpdate and stores the URL and APK name before posting message
	 * 3, so handleMessage sees them.
	 */
	private void autoUpdate() {
		GetUpdate getUpdate = new GetUpdate(this);
		getUpdate.initData();
		downloadUrl = getUpdate.getDownloadURL();
		apkName = getUpdate.getApkName();
		if (getUpdate.checkUpdate())
			handler.sendEmptyMessage(3);
	}

	private void startUpdate() {
		Thread startUpdate = new Thread(new Runnable() {
			public void run() {
				autoUpdate();
			}
		});
		startUpdate.start();
	}

	/**
	 * Asks the gateway for a new key with the current credentials and device identifier, then
	 * stores it. Returns true only when the result is "1" and the local store succeeds. Each other
	 * outcome returns false with tips set: a null response, another result code, a gateway error
	 * or an exception.
	 */
	private boolean addUserKey() {
		try {
			GateWayCallResult resultInfo = service.getUserKeyCallResult(
					userName, password, app.getImei());
			Log.d("login", "请求返回开始分析");
			if (resultInfo == null)
				tips = "出现未知错误";
			else if (resultInfo.isSuccess()) {
				UserKeyCallResult userKeyResult = (UserKeyCallResult) resultInfo
						.getData();
				String result = userKeyResult.getResult();
				String msg = userKeyResult.getMsg();
				if ("1".equals(result) && service.addUserKey(userName, msg))
					return true;
				tips = StringHelper.createTips(LoginActivity.this, result, msg);
			} else {
				tips = "错误码:" + resultInfo.getRescode() + "\n错误信息:"
						+ CConstants.tranResCode(resultInfo.getRescode());
			}
		} catch (Exception e) {
			e.printStackTrace();
			tips = "获取授权码发生异常";
		}
		return false;
	}

	/**
	 * A successful call with result "1" leaves tips empty, so showResult navigates. A signature or
	 * decryption error triggers one key refetch; tips is set either way, so the user is asked to
	 * log in again rather than moved on.
	 */
	private void doLogin() {

		cr = new SysGWService(LoginActivity.this).login();
		if (cr.isSuccess()) {
			UserKeyCallResult resultInfo = (UserKeyCallResult) cr.getData();
			String msg = resultInfo.getMsg();
			String result = resultInfo.getResult();

			if (!"1".equals(result)) {
				tips = StringHelper.createTips(LoginActivity.this, result,
						msg);
			}

		} else if (CConstants.WS_RESPONSE_ERROR_SIGN.equals(cr.getRescode())
				|| CConstants.WS_RESPONSE_ERROR_DEC.equals(cr.getRescode())) {
			Log.e("", "401->getLicense:" + cr.getRescode());
			boolean iok = this.addUserKey();

			Log.e("", "401->getLicense " + iok);
			if (iok) {
				tips = "自动获取授权成功，请重新登录";
			} else {

				tips = "自动获取授权失败\n " + tips;
			}
		} else {
			tips = CConstants.tranResCode(cr.getRescode());
		}

	}

	/**
	 * Joins phone number, SIM serial, device id, manufacturer and model, each followed by '-'.
	 * Firmware follows with its own '-' only if present, then the MAC without colons; missing
	 * values become empty. E.g. no phone, SIM "S", id "D", maker "M", model "X", no firmware and
	 * MAC "aa:bb" give "-S-D-M-X-aabb".
	 */
	private void setAppInfo() {

		MobileInfo mi = new MobileInfo(this);

		String id = mi.getDeviceId();

		String phoneNum = mi.getPhoneNum();
		String simNum = mi.getSimSerialNumber();
		String man = mi.getManufacturer();
		String model = mi.getPhoneModel();
		String firmware = mi.getFirmwareVersion();
		String mac = mi.getMacAddress();

		String imei = "";
		if (phoneNum == null)
			phoneNum = "";
		imei += phoneNum + "-";
		if (simNum == null)
			simNum = "";
		imei += simNum + "-";
		if (id == null)
			id = "";
		imei += id + "-";
		if (man == null)
			man = "";
		imei += man + "-";
		if (model == null)
			model = "";
		imei += model + "-";
		if (firmware == null)
			firmware = "";
		else
			firmware += "-";

		imei += firmware;
		if (mac == null)
			mac = "";
		else
			mac = mac.replaceAll(":", "");
		imei += mac;

		Map<String, Object> map = MobileInfo.getCurrentVersion(this);
		int currentVersionCode = (Integer) map.get("currentVersionCode");
		String currentVersionName = (String) map.get("currentVersionName");

		// Version name plus code, e.g. "1.2" and 5 give "1.2.5".
		String softver = currentVersionName + "." + currentVersionCode;

		app.setImei(imei);
		app.setSoftVer(softver);

	}

	/**
	 * Stores the trimmed values in the fields the background login reads; the name is checked
	 * first, so at most one toast shows.
	 */
	private boolean validateInput() {
		boolean result = false;
		userName = name.getText().toString().trim();
		password = psw.getText().toString().trim();
		if (StringHelper.isBlank(userName)) {
			UIHelper.showToast(this, "请输入商户代码");
		} else if (StringHelper.isBlank(password)) {
			UIHelper.showToast(this, "请输入密码");
		} else
			result = true;
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_login_btn:
			tips = "";
			// 验证输入是否合法
			if (this.validateInput()) {
				BackGround2Task task = new BackGround2Task(this);
				task.execute(0);
			}
			break;
		case R.id.login_register_btn:
			Intent intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Any tips text wins, then a missing result; only a successful call with no tips saves
	 * preferences and navigates.
	 */
	private void showResult() {
		if (!StringHelper.isBlank(tips)) {
			UIHelper.showToast(this, tips);
		} else if (cr == null) {
			UIHelper.showToast(this, R.string.network_error);
		} else if (cr != null && cr.isSuccess()) { // 只有代码成功了才能进入登录成功界面
			// 登录成功才能保存用户名
			savePres();
			// 跳转
			goToPage();
		}
	}

	/**
	 * 跳转到登录成功界面
	 */
	private void goToPage() {
		Intent intent = new Intent(LoginActivity.this, MainTabActivity.class);
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 表示按返回键 时的操作
			UIHelper.exitDialog(LoginActivity.this);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	/**
	 * Done on the password keyboard runs the login-button path; returning false keeps the
	 * keyboard's default handling.
	 */
	TextView.OnEditorActionListener editorListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// 点击软键盘enter的操作
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				onClick(btnLogin);
			}
			return false;
		}
	};

	/**
	 * Unchecking clears the saved flag and name at once; checking only sets isRemember, and saving
	 * waits for a successful login.
	 */
	CompoundButton.OnCheckedChangeListener changeedListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			isRemember = isChecked;
			if (!isRemember) {
				SharedPreferences.Editor editor = myPres.edit();
				editor.putBoolean(ISREMEMBER_USERNAME, isRemember);
				editor.putString(USERNAME, "");
				editor.commit();
			}
		}
	};
}
