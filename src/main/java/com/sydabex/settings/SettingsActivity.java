/*
 * Settings list with three entries: change password, fetch an authorisation key, and show the
 * software version. Credentials are read once from AppInfo in onCreate. Key fetching runs in
 * GetUserKeyTask, whose background step calls updateUserKey. That step writes a message into tips,
 * and the handler later shows it through showResult. The version entry sets tips directly and
 * posts the same message, so every outcome is shown by showResult.
 */
package com.sydabex.settings;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sydabex.R;
import com.sydabex.entity.UserKeyCallResult;
import com.sydabex.gateway.GateWayCallResult;
import com.sydabex.settings.changepwd.ChangePwdActivity;
import com.sydabex.util.AppInfo;
import com.sydabex.util.UIHelper;

/**
 * 设置
 */
public class SettingsActivity extends ListActivity {
	private static final int CHANGE_PWD = 0;
	private static final int GET_USERKEY = 1;
	private static final int GET_SOFTVERSION = 2;
	/**
	 * Only SHOW_RESULT is acted on by the handler.
	 */
	private static final int SHOW_RESULT = 3;
	/**
	 * Order must match the positions switched on in onListItemClick.
	 */
	private String[] mStrings = { "修改密码", "获取授权码", "查看软件版本" };
	private AppInfo app = null;
	private String userName = "";
	private String password = "";
	private String imei = "";

	/*******异步返回处理消息变量start*********************************************************/
	private String tips = ""; // 显示处理结果

	/*******异步返回处理消息变量end*********************************************************/
	private Handler handler = new Handler() {
		public void handleMessage(Message Msg) {
			switch (Msg.what) {
			// 显示数据
			case SHOW_RESULT:
				showResult();
				break;
			}
		}
	}; // 刷新界面UI

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = AppInfo.getInstance();
		userName = app.getUserName();
		password = app.getPassword();
		imei = app.getImei();
		setListAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, mStrings));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Positions 0, 1 and 2 follow mStrings; any other position does nothing.
		switch (position) {
		case 0: {
			Intent intent = new Intent(this, ChangePwdActivity.class);
			startActivity(intent);
		}
			break;
		case 1: {
			// 获取用户密钥
			new GetUserKeyTask().execute(new String[] { "" });
		}
			break;
		case 2: {
			tips = "版本号：" + app.getSoftVer();
			handler.sendEmptyMessage(SHOW_RESULT);
		}
			break;
		}
	}

	/**
	 * 返回消息处理
	 */
	private void showResult() {
		// Empty tips shows nothing, and tips is cleared after display so a repeated message does
		// not show a stale result.
		if (!"".equals(tips)) {
			UIHelper.AlertDialog(this, tips);
			tips = "";
		}
	}

	/**
	 * 获取用户授权码的异步类
	 */
	private class GetUserKeyTask extends AsyncTask<String, Void, Void> {
		ProgressDialog dialog = new ProgressDialog(SettingsActivity.this);

		@Override
		protected Void doInBackground(String... params) {
			updateUserKey();

			// The message is posted before the task finishes, so the result dialog can appear
			// while the progress dialog is still open.
			handler.sendEmptyMessage(SHOW_RESULT);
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

	/** 更新用户授权码 **/
	private void updateUserKey() {
		UserKeyService service = new UserKeyService(this);
		try {
			GateWayCallResult resultInfo = service.getUserKeyCallResult(
					userName, password, imei);
			if (resultInfo != null) {
				// GetUserKey sets data only when the gateway reports success; otherwise the
				// following getResult call throws and the catch sets the generic error tip.
				UserKeyCallResult userKeyResult = (UserKeyCallResult) resultInfo
						.getData();
				String result = userKeyResult.getResult();
				String userKey = userKeyResult.getMsg();
				// "1" in result means success, and msg then holds the key itself; otherwise msg
				// holds the error text shown in the tip.
				if ("1".equals(result)) {
					// 先判断之前是否曾经获取保存过授权码
					// 先删除之前的授权码,再插入新授权码，这样可以确保userkeys表中的userid不重复。
					boolean ret = service.checkUserKey(userName);
					// Starts true so that, when no key is stored, the insert goes ahead without a
					// delete.
					boolean dFlag = true;
					if (ret) {
						dFlag = service.deleteUserKey(userName);
					}
					if (dFlag) {
						// 插入用户授权码
						ret = service.addUserKey(userName, userKey);
						if (ret) {
							// 截取授权码,分别获取MD5授权码和DES3授权码
							String des3key = userKey.substring(0, 64);
							String md5key = userKey.substring(64);

							// 同步到数据库和内存
							service.updateUserInfo(userName, password, md5key,
									"", des3key);
							tips = "获取授权码成功";
						} else {
							tips = "获取授权码成功，但更新本地数据失败";
						}
					} else {
						tips = "更新本地数据时出现错误，导致无法更新本地数据，请重试\n若依旧不能获取成功，请联系系统管理员";
					}
				} else {
					// The error text combines the gateway result code with the message returned in
					// msg.
					tips = getString(R.string.errorCode) + resultInfo.getRescode() + "\n" + getString(R.string.errorMsg) + userKey;
				}
			} else {
				tips = "获取授权码发生异常";
			}
		} catch (Exception e) {
			e.printStackTrace();
			tips = "获取授权码发生异常";
		}
	}

}
