/*
 * Lets the user send money to a merchant identified by merchant id. On opening it fetches and
 * shows the user's own balance. A lookup button fills in the merchant's name and balance, and a
 * confirm button submits the transfer with an amount and a pay password after a yes/no dialog.
 * Each action runs GetDataTask with an action code. Its background step calls SysGWService, stores
 * the outcome in the shared fields balance and cr, and posts the same code to handler, which
 * updates the views on the main thread.
 */
package com.sydabex.proxy.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import com.sydabex.common.CConstants;
import com.sydabex.gateway.GateWayCallResult;
import com.sydabex.gateway.system.SysGWService;
import com.sydabex.util.UIHelper;

public class ProxyTransferMoneyActivity extends Activity implements
		View.OnClickListener {

	private static final String TAG = "ProxyTransferMoneyActivity";

	private TextView balance_TextView;// 查询余额

	private Button queryUserBalace_Button;// 查询用户余额
	private Button proxytransfermoney_confirm_button;// 确认上分

	private EditText proxytransfermoney_userid_editText;// 商户Id

	private EditText proxytransfermoney_username_editText;// 商户名称

	private EditText proxytransfermoney_userleftmoney__editText;// 商户余额

	private EditText proxytransfermoney_transfermoney__editText;// 转账金额

	private EditText proxytransfermoney_paypassword__editText;// 支付密码

	private String tips = "";
	/**
	 * Holds the user's own balance text, or the translated result code if the call fails; the
	 * background task writes it and handler displays it.
	 */
	private String balance = "";
	private String transferUserId = "";
	private String userName = "";
	private String userBalance = "";
	private String transferMoney = "";
	private String paypassword = "";
	/**
	 * Holds the last gateway result of a merchant lookup or transfer. It is set on the background
	 * thread and read in handler once that action's message arrives; it keeps its earlier value if
	 * the call throws.
	 */
	private GateWayCallResult cr = null;

	/**
	 * These action codes are passed to GetDataTask as strings, parsed back to int and reused as
	 * the Message.what that handler switches on, so the three values must stay distinct.
	 */
	private static final int queryBalanceInter = 0;// query_Balance_api
	private static final int queryUserBalanceInter = 1;// queryUserBalanceAndName_api
	private static final int proxyTransferMoneyConfirmInter = 2;// proxy_TransferMoney_api

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_proxytransfermoney);

		this.balance_TextView = (TextView) findViewById(R.id.proxytransfermoney_leftMoney_textView);// 查询余额
		this.proxytransfermoney_userid_editText = (EditText) findViewById(R.id.proxytransfermoney_userid_editText);// 商户Id
		this.proxytransfermoney_username_editText = (EditText) findViewById(R.id.proxytransfermoney_username_editText);// 商户名称
		this.proxytransfermoney_userleftmoney__editText = (EditText) findViewById(R.id.proxytransfermoney_userleftmoney__editText);// 商户余额
		this.proxytransfermoney_transfermoney__editText = (EditText) findViewById(R.id.proxytransfermoney_transfermoney__editText);// 转账金额
		this.proxytransfermoney_paypassword__editText = (EditText) findViewById(R.id.proxytransfermoney_paypassword__editText);// 支付密码
		this.queryUserBalace_Button = (Button) findViewById(R.id.proxytransfermoney__queryuserleftmoney_button);// 查询用户余额和姓名信息
		this.proxytransfermoney_confirm_button = (Button) findViewById(R.id.proxytransfermoney_confirm_button);// 确认上分

		// The balance fetch starts as soon as the views are bound, before either button can be
		// clicked.
		init();

		queryUserBalace_Button.setOnClickListener(this);
		proxytransfermoney_confirm_button.setOnClickListener(this);
	}

	private void init() {
		new GetDataTask().execute(String.valueOf(queryBalanceInter));// 查询余额
	}

	@Override
	public void onClick(View v) {
		// All three inputs are copied on every click, whichever button was pressed, so the task
		// started afterwards reads the values as they were at this click.
		transferUserId = proxytransfermoney_userid_editText.getText()
				.toString();
		transferMoney = proxytransfermoney_transfermoney__editText.getText()
				.toString();
		paypassword = proxytransfermoney_paypassword__editText.getText()
				.toString();
		switch (v.getId()) {
		case R.id.proxytransfermoney__queryuserleftmoney_button:
			if (transferUserId != null && !"".equals(transferUserId)) {
				proxytransfermoney_username_editText.setText("");
				proxytransfermoney_userleftmoney__editText.setText("");
				// Stays disabled until handler processes the lookup result, so a second
				// overlapping lookup cannot start.
				queryUserBalace_Button.setEnabled(false);
				new GetDataTask().execute(String
						.valueOf(queryUserBalanceInter));// 查询用户余额
			} else {
				UIHelper.showToast(ProxyTransferMoneyActivity.this, "请填写商户代码");
			}

			break;
		case R.id.proxytransfermoney_confirm_button:
			if (transferUserId != null && !"".equals(transferUserId)) {// 转账商户代码
				// An empty amount gets its own prompt; the password is checked only once both id
				// and amount are present.
				if ("".equals(transferMoney)) {
					UIHelper.showToast(ProxyTransferMoneyActivity.this, "请填写转账金额");
				} else if (transferMoney != null && !"".equals(transferMoney)) {// 转账金额
					if (paypassword != null && !"".equals(paypassword)) {// 支付密码
						// No transfer starts here; it waits for the dialog's positive button.
						AlertDialog(ProxyTransferMoneyActivity.this, "您是否确定要给下级客户"
								+ transferUserId + "转账" + transferMoney + "元？");
					} else {
						UIHelper.showToast(ProxyTransferMoneyActivity.this,
								"请填写支付密碼");
					}

				}
			} else {
				UIHelper.showToast(ProxyTransferMoneyActivity.this, "请填写转账商户代码");
			}

			break;
		}
	}

	/**
	 * 上下级之间转账，二次确认是否转账
	 */
	private void AlertDialog(Activity activity, String msg) {

		// The dialog cannot be cancelled, so the user must choose OK, which disables the confirm
		// button and starts the transfer task, or Cancel, which re-enables the button.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(msg)
				.setCancelable(false)
				.setTitle(R.string.dialog_title)
				.setPositiveButton(R.string.OK_label,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								proxytransfermoney_confirm_button
										.setEnabled(false);
								new GetDataTask()
										.execute(String
												.valueOf(proxyTransferMoneyConfirmInter));// 二次确认是否转账
							}
						})
				.setNegativeButton(R.string.Cancel_label,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								proxytransfermoney_confirm_button
										.setEnabled(true);
							}
						});

		builder.show();
	}

	/**
	 * Created along with the activity on the main thread, so messages sent from the background
	 * task are handled there and may touch views.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message Msg) {
			switch (Msg.what) {
			case queryBalanceInter:
				balance_TextView.setText(balance);
				break;
			case queryUserBalanceInter:// 查询用户信息和余额信息
				// Reset first so that a failed lookup leaves both fields blank instead of showing
				// the previous merchant.
				userName = userBalance = "";
				String result = cr.getContent();
				// A success text is split on the full-width comma: for "操作成功，商户名称：A，商户余额：50", part
				// 1 without its label gives "A" and part 2 gives "50". Any other text is shown as
				// a toast.
				if (result != null && !"".equals(result)
						&& result.indexOf("操作成功") > -1) {

					userName = result.split("，")[1].replace("商户名称：", "").trim();
					userBalance = result.split("，")[2].replace("商户余额：", "")
							.trim();

				} else {
					UIHelper.showToast(ProxyTransferMoneyActivity.this, result);
				}
				proxytransfermoney_username_editText.setText(userName);
				proxytransfermoney_userleftmoney__editText
						.setText(userBalance);
				queryUserBalace_Button.setEnabled(true);
				break;
			case proxyTransferMoneyConfirmInter:// 上下级别之间二次确认是否转账
				// Re-enabled whatever the outcome. A null cr means no result was ever stored and
				// is reported as a network failure; otherwise the gateway text is shown in a
				// dialog and every input is cleared for the next transfer.
				proxytransfermoney_confirm_button.setEnabled(true);
				if (cr == null) {
					UIHelper.showToast(ProxyTransferMoneyActivity.this,
							"联网失败");
				} else {
					UIHelper.AlertDialog(ProxyTransferMoneyActivity.this,
							cr.getContent());
					proxytransfermoney_username_editText.setText("");
					proxytransfermoney_userleftmoney__editText.setText("");
					proxytransfermoney_userid_editText.setText("");
					proxytransfermoney_paypassword__editText.setText("");
					proxytransfermoney_transfermoney__editText.setText("");
				}
				break;

			default:
				break;
			}
		}

	};

	private class GetDataTask extends AsyncTask<String, Void, Void> {

		/**
		 * Each task instance owns its own progress dialog, shown in onPreExecute and dismissed in
		 * onPostExecute.
		 */
		ProgressDialog dialog = new ProgressDialog(
				ProxyTransferMoneyActivity.this);

		@Override
		protected Void doInBackground(String... params) {
			// params[0] is the action code string given to execute; a non-numeric value would
			// throw here.
			int type = Integer.valueOf(params[0]);
			SysGWService sysGWService = new SysGWService(
					ProxyTransferMoneyActivity.this);
			switch (type) {
			case queryBalanceInter:// 查询余额
				try {
					GateWayCallResult gwcr = sysGWService.getBalance();
					// On failure the result code is turned into display text by
					// CConstants.tranResCode; an exception leaves balance unchanged.
					balance = gwcr.isSuccess() ? gwcr.getContent() : CConstants.tranResCode(gwcr.getRescode());
				} catch (Exception e) {
					Log.d(TAG, "queryBance error! " + e.getMessage());
				}
				break;
			case queryUserBalanceInter:// 查询用户信息和余额信息
				try {
					cr = sysGWService
							.queryProxyUserBalanceAndName(transferUserId);
				} catch (Exception e) {
					Log.d(TAG, "queryProxyUserBalanceAndName error! "
							+ e.getMessage());
				}
				break;
			case proxyTransferMoneyConfirmInter:
				// 二次确认是否转账
				try {
					cr = sysGWService.proxyTransferMoneyConfirm(
							transferUserId, transferMoney, paypassword);
				} catch (Exception e) {
					Log.d(TAG,
							"proxyTransferMoneyConfirm error! "
									+ e.getMessage());
				}
				break;
			default:
				break;
			}

			// Sent for every action code, even after a caught exception, so handler is still
			// notified; it is sent before onPostExecute dismisses the progress dialog.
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
