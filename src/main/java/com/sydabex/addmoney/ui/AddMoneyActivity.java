/*
 * Lets the user top up an account by amount and bank. Both network calls run on GetDataTask's
 * background thread, which then posts the same request code to handler so the results reach the UI
 * on the main thread. GET_BANK fills the bank spinner; SUBMIT clears the amount field and shows
 * the server's reply. The order is fixed: the bank list loads in onCreate, a spinner pick sets
 * bank_Selected, and the confirm button asks for confirmation before submitting.
 */
package com.sydabex.addmoney.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.sydabex.R;
import com.sydabex.common.SysDefs;
import com.sydabex.gateway.GateWayCallResult;
import com.sydabex.gateway.system.SysGWService;
import com.sydabex.util.StringHelper;
import com.sydabex.util.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class AddMoneyActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "AddMoneyActivity";
	private SysGWService service = null;
	private EditText money_editText, bank_code_editText;
	private String money, bank_code;
	private Spinner bank_spinner;
	private Button confirm_Button;
	private List<String> banks;
	private ArrayAdapter<String> adapter;
	private GateWayCallResult submitCR = null;
	private String bank_Selected;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_addmoney);
		service = new SysGWService(this);
		banks = new ArrayList<String>();

		money_editText = (EditText) findViewById(R.id.AddMOney_Money_eidtText);
		confirm_Button = (Button) findViewById(R.id.AddMoney_confirm_button);
		confirm_Button.setOnClickListener(this);
		bank_spinner = (Spinner) findViewById(R.id.AddMoney_Bank_spinner);
		bank_code_editText = (EditText) findViewById(R.id.bank_code_eidtText);

		new GetDataTask().execute(String.valueOf(SysDefs.GET_BANK));
	}

	AdapterView.OnItemSelectedListener selecteListener = new AdapterView.OnItemSelectedListener() {

		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Fires only once the adapter holds at least one bank, so an empty or failed list
			// leaves bank_Selected null.
			bank_Selected = bank_spinner.getSelectedItem().toString();
		}

		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	private void initSpinner() {
		bank_spinner.setOnItemSelectedListener(selecteListener);

		// banks is null when the gateway result carried no data; the spinner then stays empty.
		if (banks != null) {
			adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, banks);
			adapter.setDropDownViewResource(R.drawable.spinner_dropdown_item);
			bank_spinner.setAdapter(adapter);
			bank_spinner.setPrompt(getString(R.string.selecte_bank));
		} else {
			UIHelper.showToast(this, "获取银行列表错误");
		}
	}

	private void getBankData() {
		GateWayCallResult cr = service.getBankList();
		// Runs off the main thread; the unchecked cast assumes the gateway returns a list of bank
		// names.
		banks = (List<String>) cr.getData();
	}

	private void submitMoney() {
		// Uses the values captured in onClick and by the spinner listener; the result is kept in
		// submitCR for the handler to read.
		submitCR = service.addMoney(bank_Selected, money, bank_code);
	}

	private void AddMoneyDialog() {

		AlertDialog.Builder aDialog = new AlertDialog.Builder(this);
		aDialog.setTitle(R.string.dialog_title).setCancelable(false).setMessage("您确认要为" + bank_Selected + "账户续费" + money + "元整？")
				.setPositiveButton(R.string.OK_label, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Submission starts only from this positive button, after the user has
						// seen the bank and the amount.
						new GetDataTask().execute(String.valueOf(SysDefs.SUBMIT));

					}
				}).setNegativeButton(R.string.Cancel_label, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		aDialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.AddMoney_confirm_button:
			money = money_editText.getText().toString();
			bank_code = bank_code_editText.getText().toString();
			// Without a bank (the list failed) nothing is sent. A blank amount opens no dialog and
			// gives no feedback. The bank code is not checked.
			if (bank_Selected == null) {
				UIHelper.showToast(this, "获取银行列表错误");
			} else if (!StringHelper.isBlank(money)) {
				AddMoneyDialog();
			}
			break;
		}

	}

	/**
	 * The request code travels as a string and is parsed back to an int. Codes other than GET_BANK
	 * and SUBMIT do no work but still post a message.
	 */
	private class GetDataTask extends AsyncTask<String, Void, Void> {
		/**
		 * Each task gets a fresh dialog, shown in onPreExecute and dismissed in onPostExecute.
		 */
		ProgressDialog dialog = new ProgressDialog(AddMoneyActivity.this);

		@Override
		protected Void doInBackground(String... params) {
			int type = Integer.valueOf(params[0]);
			switch (type) {
			case SysDefs.GET_BANK:// 获取银行列表
				getBankData();
				break;
			case SysDefs.SUBMIT:// 提交续费
				submitMoney();
				break;
			default:
				break;
			}

			// Posting to handler moves the UI update onto the main thread, where the handler was
			// created.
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
			dialog.setMessage(getResources().getText(R.string.get_bank_list));
			dialog.show();
		}

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message Msg) {
			switch (Msg.what) {
			case SysDefs.GET_BANK:// 获取银行列表
				initSpinner();
				break;
			case SysDefs.SUBMIT:// 提交续费
				money_editText.setText("");
				// submitCR is written only by submitMoney, which ran in the same task just before
				// this message was posted.
				UIHelper.AlertDialog(AddMoneyActivity.this, submitCR.getContent());
				break;
			default:
				break;
			}
		}
	};
}
