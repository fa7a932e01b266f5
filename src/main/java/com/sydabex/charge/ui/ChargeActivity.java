/*
 * A point-of-sale screen for topping up a phone number: the user enters a number and an amount,
 * picks a number type, a charge type and a payment type, and can query the number, submit a charge
 * or print a receipt. Background work runs in GetDataTask, which gets a step code as a string,
 * runs the matching network or audio step, and then posts the same code to handler, which updates
 * the UI on the main thread. The steps share state through fields: cr holds the latest gateway
 * result, tips holds an error text, pi and info hold phone details, and orderId carries the first
 * query's id into the polling step. A query runs FIRST_AUTOQUERY, then showResult starts
 * telephoneInfoQuery polling. A submit can read the entry aloud, asks for confirmation, and then
 * charges either from the balance or online.
 */
package com.sydabex.charge.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.sydabex.R;
import com.sydabex.charge.service.ChargeService;
import com.sydabex.charge.service.PhoneInfo;
import com.sydabex.device.PrintService;
import com.sydabex.gateway.GateWayCallResult;
import com.sydabex.util.AppInfo;
import com.sydabex.util.StringHelper;
import com.sydabex.util.UIHelper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Serves as the click listener for the query, submit and print buttons and tells them apart by
 * view id in onClick.
 */
public class ChargeActivity extends Activity implements View.OnClickListener {
	/**
	 * These codes are shared by GetDataTask and handler: the task parses the code, runs that step
	 * and sends it back as Message.what, so every constant must stay distinct.
	 */
	private static final int CHARGE = 0;
	private static final int FIRST_AUTOQUERY = 1;
	private static final int mediaPlay = 3;
	private static final int telephoneInfoQuery = 4;
	private static final int MSG_SUBMIT_ONLINE = 5;
	private static final String TAG = "ChargeActivity";

	private EditText chargeNumber_editText;// 充值号码输入框
	private EditText money_editText;// 金额输入框

	private Spinner chargeNumberType_spinner;// 充值号码类型
	private Spinner chargeType_spinner;// 充值类型

	private Button query_Btn;// 查询按钮
	private Button submit_Btn;// 提交按钮
	private Button btnPrint;// 打印凭证按钮

	private TextView showResultTextView;

	/**
	 * Spinner selections are kept as row ids; for an ArrayAdapter the id equals the position, so
	 * the first row gives 0, and they are turned into strings for the service calls.
	 */
	private long chargeNumberType;
	/**
	 * number and money are read again from the fields on every click and in buildMediaPlayerList,
	 * so a background step uses whatever was read last.
	 */
	private String number;
	private long chargeType;
	private String money;

	/**
	 * The latest gateway result is written on a worker thread and read by handler once the task
	 * posts its code.
	 */
	private GateWayCallResult cr = null;

	/**
	 * The first query's details; showResult takes resultStr and orderId from them.
	 */
	private PhoneInfo pi = null;

	/**
	 * Error text from background steps; empty means success, and showResult and showQueryResult
	 * branch on it.
	 */
	private String tips = "";

	private CheckBox isMediaPlayerCbx;
	private CheckBox isAutoQueryTelephoneInfoCbx;
	private MediaPlayer mp;
	/**
	 * A queue of raw resource ids that nextMediaPlayer plays from the front; it is replaced by a
	 * new list rather than cleared when a readout is dropped.
	 */
	private List<Integer> mediaPlayerList = new ArrayList<Integer>();

	private SharedPreferences myPres = null;

	private String orderId = "";

	/**
	 * Details from the most recent poll, which showQueryResult reads when the status is 8.
	 */
	private PhoneInfo info = null;

	/**
	 * Checked by the polling loop as an extra stop condition.
	 */
	private boolean aFlag = false;

	/**
	 * The tag of the checked payment radio button, read at confirmation; "PAYTYPE_BALANCE" selects
	 * charge(), and any other tag selects charge_payonline().
	 */
	String payType;

	private RadioGroup payTypeGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_charge);
		showResultTextView = (TextView) findViewById(R.id.QeuryResultList_showQueryResult_TextView);
		chargeNumberType_spinner = (Spinner) findViewById(R.id.Charge_chargeNumberType_spinner);
		initCntSp(); // 初始化充值号码类型下拉控件
		chargeNumber_editText = (EditText) findViewById(R.id.Charge_chargeNumber_editText);
		money_editText = (EditText) findViewById(R.id.Charge_Money_editText);
		isMediaPlayerCbx = (CheckBox) findViewById(R.id.isMediaPlayer_checkBox);
		initMediaPlayerCbx();
		isAutoQueryTelephoneInfoCbx = (CheckBox) findViewById(R.id.isAutoQueryTelephoneInfo_checkBox);
		initIsAutoQueryTelephoneInfoCbx();
		chargeType_spinner = (Spinner) findViewById(R.id.Charge_chargeType_spinner);
		initCtSp(); // 初始化充值类型下拉控件
		query_Btn = (Button) findViewById(R.id.Charge_query_Btn);
		query_Btn.setOnClickListener(ChargeActivity.this);

		submit_Btn = (Button) findViewById(R.id.Charge_submit_Btn);
		submit_Btn.setOnClickListener(ChargeActivity.this);

		btnPrint = (Button) findViewById(R.id.btn_print);
		btnPrint.setOnClickListener(ChargeActivity.this);

		chargeNumber_editText.addTextChangedListener(new TextWatcher() {

			// A snapshot of the field taken in beforeTextChanged, so afterTextChanged can work out
			// what was added.
			String textChangeBefore = "";

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				textChangeBefore = s.toString();

			}

			public void afterTextChanged(Editable s) {
				if (isMediaPlayerCbx.isChecked()) {
					// Takes the previous text off the front of the new text, so only a single appended
					// digit plays a clip. For example, "138" becoming "1385" leaves "5". A deletion or a
					// paste of several characters matches no digit and stays silent.
					String changeStr = s.toString().startsWith(textChangeBefore) ? s.toString()
							.substring(textChangeBefore.length()).trim() : "";
					if ("0".equals(changeStr) || "1".equals(changeStr)
							|| "2".equals(changeStr) || "3".equals(changeStr)
							|| "4".equals(changeStr) || "5".equals(changeStr)
							|| "6".equals(changeStr) || "7".equals(changeStr)
							|| "8".equals(changeStr) || "9".equals(changeStr)) {
						// The outer test already guarantees a digit, so one of the ten branches
						// always replaces the starting 0.
						int wavId = 0;
						if ("0".equals(changeStr)) {
							wavId = R.raw.wav0;
						} else if ("1".equals(changeStr)) {
							wavId = R.raw.wav1;
						} else if ("2".equals(changeStr)) {
							wavId = R.raw.wav2;
						} else if ("3".equals(changeStr)) {
							wavId = R.raw.wav3;
						} else if ("4".equals(changeStr)) {
							wavId = R.raw.wav4;
						} else if ("5".equals(changeStr)) {
							wavId = R.raw.wav5;
						} else if ("6".equals(changeStr)) {
							wavId = R.raw.wav6;
						} else if ("7".equals(changeStr)) {
							wavId = R.raw.wav7;
						} else if ("8".equals(changeStr)) {
							wavId = R.raw.wav8;
						} else if ("9".equals(changeStr)) {
							wavId = R.raw.wav9;
						}

						// The previous clip is released before the next one is created, so fast
						// typing cuts the earlier digit short instead of overlapping; mp is shared
						// with the readout queue, so this also releases a readout clip.
						if (mp != null) {
							mp.release();
						}

						mp = MediaPlayer.create(ChargeActivity.this, wavId);
						mp.start();
					}

				}

				// Auto query fires on each change while StringHelper.isHandset accepts the text,
				// so every keystroke after the number becomes valid starts another GetDataTask;
				// the query button stays unclickable until showResult reports an error or the
				// telephoneInfoQuery message arrives.
				if (isAutoQueryTelephoneInfoCbx.isChecked()) {
					if (!"".equals(s.toString()) && StringHelper.isHandset(s.toString())) {
						query_Btn.setClickable(false);
						number = chargeNumber_editText.getText().toString();
						new GetDataTask().execute(String
								.valueOf(FIRST_AUTOQUERY));
					}
				}

			}

		});
		// The amount field gets the same single-digit playback as the number field, but no auto
		// query.
		money_editText.addTextChangedListener(new TextWatcher() {

			String textChangeBefore = "";

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				textChangeBefore = s.toString();

			}

			public void afterTextChanged(Editable s) {
				if (isMediaPlayerCbx.isChecked()) {
					String changeStr = s.toString().startsWith(textChangeBefore) ? s.toString()
							.substring(textChangeBefore.length()).trim() : "";
					if ("0".equals(changeStr) || "1".equals(changeStr)
							|| "2".equals(changeStr) || "3".equals(changeStr)
							|| "4".equals(changeStr) || "5".equals(changeStr)
							|| "6".equals(changeStr) || "7".equals(changeStr)
							|| "8".equals(changeStr) || "9".equals(changeStr)) {
						int wavId = 0;
						if ("0".equals(changeStr)) {
							wavId = R.raw.wav0;
						} else if ("1".equals(changeStr)) {
							wavId = R.raw.wav1;
						} else if ("2".equals(changeStr)) {
							wavId = R.raw.wav2;
						} else if ("3".equals(changeStr)) {
							wavId = R.raw.wav3;
						} else if ("4".equals(changeStr)) {
							wavId = R.raw.wav4;
						} else if ("5".equals(changeStr)) {
							wavId = R.raw.wav5;
						} else if ("6".equals(changeStr)) {
							wavId = R.raw.wav6;
						} else if ("7".equals(changeStr)) {
							wavId = R.raw.wav7;
						} else if ("8".equals(changeStr)) {
							wavId = R.raw.wav8;
						} else if ("9".equals(changeStr)) {
							wavId = R.raw.wav9;
						}

						if (mp != null) {
							mp.release();
						}

						mp = MediaPlayer.create(ChargeActivity.this, wavId);
						mp.start();
					}

				}

			}

		});

		payTypeGroup = (RadioGroup)findViewById(R.id.Charge_PayType_RadioGroup);
		
	}

	@Override
	protected void onDestroy() {
		// Lets go of the clip playing now and empties the queue, so a readout stops with the
		// screen instead of playing on.
		if (mp != null) {
			mp.release();
		}
		mediaPlayerList = new ArrayList<Integer>();
		super.onDestroy();
	}

	private void initMediaPlayerCbx() {
		// Private activity preferences. Each checkbox state is stored under its own key
		// and restored on the next launch.
		myPres = getPreferences(MODE_PRIVATE);
		boolean isMediaPay = myPres.getBoolean("initMediaPlayer", false);
		isMediaPlayerCbx.setChecked(isMediaPay);
		isMediaPlayerCbx
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Setting the state inside its own listener does not loop, since
						// CompoundButton notifies only on a real change; commit writes the
						// preference at once.
						isMediaPlayerCbx.setChecked(isChecked);
						SharedPreferences.Editor editor = myPres.edit();
						editor.putBoolean("initMediaPlayer", isChecked);
						editor.commit();
					}
				});
	}

	private void initIsAutoQueryTelephoneInfoCbx() {
		// Uses the same preferences file as initMediaPlayerCbx, and each checkbox has its own key.
		myPres = getPreferences(MODE_PRIVATE);
		boolean isAutoQueryTelephoneInfo = myPres.getBoolean(
				"isAutoQueryTelephoneInfo", false);
		isAutoQueryTelephoneInfoCbx.setChecked(isAutoQueryTelephoneInfo);
		isAutoQueryTelephoneInfoCbx
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						isAutoQueryTelephoneInfoCbx.setChecked(isChecked);
						SharedPreferences.Editor editor = myPres.edit();
						editor.putBoolean("isAutoQueryTelephoneInfo",
								isChecked);
						editor.commit();
					}
				});
	}

	/**
	 * 初始化充值号码类型下拉控件
	 */
	private void initCntSp() {
		// The listener is set before the adapter, so the spinner's first selection event fills
		// chargeNumberType even if the user never opens the list.
		chargeNumberType_spinner.setOnItemSelectedListener(cntListener);
		ArrayAdapter<CharSequence> CNT_adapter = ArrayAdapter
				.createFromResource(this, R.array.Charge_ChargeNumType_items,
						android.R.layout.simple_spinner_item);
		CNT_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		chargeNumberType_spinner.setAdapter(CNT_adapter);
	}

	/**
	 * 初始化充值类型下拉控件
	 */
	private void initCtSp() {
		chargeType_spinner.setOnItemSelectedListener(ctListener);
		ArrayAdapter<CharSequence> CT_adapter = ArrayAdapter
				.createFromResource(this, R.array.ChargeType_items,
						android.R.layout.simple_spinner_item);
		CT_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		chargeType_spinner.setAdapter(CT_adapter);
	}

	/**
	 * 充值号码类型下拉事件
	 */
	AdapterView.OnItemSelectedListener cntListener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			chargeNumberType = chargeNumberType_spinner.getSelectedItemId(); // 获得选中列表项的id
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	/**
	 * 充值类型下拉事件
	 */
	AdapterView.OnItemSelectedListener ctListener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			chargeType = chargeType_spinner.getSelectedItemId(); // 获得选中列表项的id
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	/**
	 * Created on the main thread, so it runs there and turns each finished step into UI changes;
	 * mediaPlay has no case, so the readout step only plays audio.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message Msg) {
			switch (Msg.what) {
			case CHARGE:
				submit_Btn.setClickable(true);
				// A null cr means no answer came back; otherwise the server's text is shown and
				// both fields are cleared, whether or not the charge succeeded.
				if (cr == null) {
					UIHelper.showToast(ChargeActivity.this, "联网失败");
				} else {
					UIHelper.AlertDialog(ChargeActivity.this, cr.getContent());
					chargeNumber_editText.setText("");
					money_editText.setText("");
				}
				break;
			case MSG_SUBMIT_ONLINE:
				submit_Btn.setClickable(true);
				if (cr == null) {
					UIHelper.showToast(ChargeActivity.this, "联网失败");
				} else {
					UIHelper.AlertDialog(ChargeActivity.this, cr.getContent());
					chargeNumber_editText.setText("");
					money_editText.setText("");
					// For online payment, a successful result whose data is a non-empty string is
					// opened with ACTION_VIEW as a URI.
					if (cr.isSuccess() && cr.getData() != null
							&& !"".equals(cr.getData().toString())) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						Uri content_url = Uri.parse(cr.getData().toString());
						intent.setData(content_url);
						startActivity(intent);
					}
				}
				break;
			// The first query finished on the worker; showResult decides between showing an error
			// and starting to poll.
			case FIRST_AUTOQUERY:
				showResult();
				break;
			// Polling ended by a status, an error, the round limit or keepPolling; only then is
			// the query button clickable again.
			case telephoneInfoQuery:
				showQueryResult();
				query_Btn.setClickable(true);
				break;
			}
		}
	};

	/**
	 * Runs on the worker thread; handler reads cr after the task posts CHARGE.
	 */
	private void charge() {
		ChargeService service = new ChargeService(this);
		try {
			cr = service.charge(number, String.valueOf(chargeNumberType),
					money, String.valueOf(chargeType));
		} catch (IOException e) {
			e.printStackTrace();
			Log.d("ChargeActivity", "charge error! " + e.getMessage());
		}

	}
	/**
	 * The online variant sends the same fields plus payType, which was set at confirmation before
	 * this task started.
	 */
	private void charge_payonline() {
		ChargeService service = new ChargeService(this);
		try {
			cr = service.charge_payonline(number,
					String.valueOf(chargeNumberType),
					money, String.valueOf(chargeType),payType);
		} catch (IOException e) {
			e.printStackTrace();
			Log.d("ChargeActivity", "charge error! " + e.getMessage());
		}

	}

	/**
	 * Prints the number and amount currently in the fields, since onClick reads them just before
	 * calling this; the time is in the device's local time zone, and lines end with CRLF.
	 */
	private void print() {
		AppInfo appInfo = AppInfo.getInstance();

		String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.getDefault()).format(new Date());
		String printText = "";
		printText += "      充值确认凭证\r\n";
		printText += "---------------------\r\n";
		printText += "号码:" + number + "\r\n";
		printText += "金额:" + money + "\r\n";
		printText += "时间:" + timestamp + "\r\n";
		printText += "商户:" + appInfo.getUserName() + "\r\n";
		printText += "---------------------\r\n";
		printText += "谢谢光临\r\n";
		PrintService.print(ChargeActivity.this, printText);
	}

	private boolean getQueryData() {
		boolean flag = false;
		// tips is cleared first, so an error from an earlier query does not show for this one.
		tips = "";
		ChargeService service = new ChargeService(this);
		try {
			cr = service.getPhoneInfo(number, String.valueOf(chargeNumberType));
		} catch (IOException e) {
			e.printStackTrace();

		}
		if (cr == null) {
			tips = "联网失败";
		} else {
			if (cr.isSuccess()) {
				// On success the data is cast to PhoneInfo; pi keeps its last value when the query
				// fails.
				pi = (PhoneInfo) cr.getData();
				flag = true;
			} else {
				tips = "查询失败";
			}

		}
		return flag;
	}

	/**
	 * The submit confirmation cannot be dismissed without a button, so one of the two handlers
	 * always runs, and each one stops any readout still playing.
	 */
	private void AlertDialog(Activity activity, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(msg)
				.setCancelable(false)
				.setTitle(R.string.dialog_title)
				.setPositiveButton(R.string.OK_label,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								if (mp != null) {
									mp.release();
								}
								mediaPlayerList = new ArrayList<Integer>();
								// The payment type is read at confirmation time from the tag of
								// the checked radio button.
								int payType_Checkedid = payTypeGroup.getCheckedRadioButtonId();
								payType = findViewById(payType_Checkedid).getTag().toString();
								//用余额支付
								if("PAYTYPE_BALANCE".equals(payType)){
									new GetDataTask().execute(String
											.valueOf(CHARGE));
								}else{//用在线支付
									new GetDataTask().execute(String
											.valueOf(MSG_SUBMIT_ONLINE));
								}
							}
						})
				.setNegativeButton(R.string.Cancel_label,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								if (mp != null) {
									mp.release();
								}

								mediaPlayerList = new ArrayList<Integer>();
								// Cancelling starts no task, so the submit button is enabled here
								// instead of in handler.
								submit_Btn.setClickable(true);
							}
						});
		builder.show();
	}

	/**
	 * Runs on the main thread after FIRST_AUTOQUERY. On success it keeps pi's text as the fallback
	 * display and starts polling with pi's id. On error it shows the text and enables the query
	 * button again.
	 */
	private void showResult() {
		if (!StringHelper.isBlank(tips)) {
			UIHelper.showToast(this, tips);
			query_Btn.setClickable(true);
		} else {
			resultStr = pi.toString();
			orderId = pi.getId();
			new GetDataTask().execute(String.valueOf(telephoneInfoQuery));

		}

	}

	/**
	 * Both fields are read before the switch, so every branch, including print, sees the current
	 * text.
	 */
	public void onClick(View v) {

		number = chargeNumber_editText.getText().toString();
		money = money_editText.getText().toString();

		switch (v.getId()) {
		case R.id.Charge_query_Btn:
			if (!"".equals(number)) {
				boolean flag = StringHelper.isNum(number);
				// A query accepts any all-digit string of at least 7 characters, such as
				// "1234567", while a submit needs StringHelper.isHandset.
				if (flag && number.length() >= 7) {
					query_Btn.setClickable(false);
					new GetDataTask().execute(String.valueOf(FIRST_AUTOQUERY));
				} else {
					UIHelper.showToast(getApplicationContext(), "请输入正确的手机号码或固话号码");
				}
			} else {
				UIHelper.showToast(getApplicationContext(), "请输入充值号码");
			}
			break;
		case R.id.Charge_submit_Btn:
			if (!"".equals(number)) {
				boolean flag = StringHelper.isHandset(number);
				if (flag) {
					if (!"".equals(money)) {
						// Setting this stops a poll loop that is still running at its next loop
						// test, before the charge starts.
						keepPolling = false;
						submit_Btn.setClickable(false);

						// The readout runs on a worker thread, and the confirmation dialog appears
						// at once without waiting for it.
						new GetDataTask().execute(String
								.valueOf(mediaPlay));
						AlertDialog(ChargeActivity.this, "您是否确定要为:\n"
								+ number + "客户\n" + "充值:" + money + "元？");
					} else {
						UIHelper.showToast(getApplicationContext(), "请输入金额");
					}

				} else {
					UIHelper.showToast(getApplicationContext(), "请输入正确的手机号码或固话号码");
				}
			} else {
				UIHelper.showToast(getApplicationContext(), "请输入充值号码");
			}

			break;
		case R.id.btn_print:
			print();
		}

	}

	/**
	 * A new instance is made for each step, and execute takes exactly one code string. UI work
	 * happens in handleMessage, and onPostExecute only closes the progress dialog.
	 */
	private class GetDataTask extends AsyncTask<String, Void, Void> {
		private ProgressDialog dialog = new ProgressDialog(ChargeActivity.this);

		@Override
		protected Void doInBackground(String... params) {
			int type = Integer.valueOf(params[0]);
			switch (type) {
			case CHARGE:
				charge();
				break;
			case MSG_SUBMIT_ONLINE:
				charge_payonline();
				break;
			case FIRST_AUTOQUERY:
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				getQueryData();
				break;
			// Only the first clip starts here; the rest follow through completion callbacks, so
			// the task ends long before the readout does.
			case mediaPlay:
				if (isMediaPlayerCbx.isChecked()) {
					buildMediaPlayerList();
					nextMediaPlayer();
				}
				break;
			case telephoneInfoQuery:
				getQueryContent();
				break;

			}
			// The code is posted even when the step failed; handler checks cr or tips to tell.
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
			// Any exception while showing the progress dialog is ignored, and the step still runs.
			try {
				dialog.setMessage(getResources().getText(
						R.string.dialog_loading));
				dialog.show();
			} catch (Exception e) {

			}
		}

	}

	/**
	 * Volatile because onClick writes it on the main thread while the poll loop reads it on a
	 * worker.
	 */
	volatile boolean keepPolling = true;

	// 轮询号码信息，每秒一次，直到状态为7或8、出错或达到次数上限
	private void getQueryContent() {
		int count = 0;
		// Set back to true at each start, so a false written before this task began does not stop
		// it.
		keepPolling = true;
		// Polls at most 31 times: count runs 1..31 before the loop test fails, with a one-second
		// sleep after each miss, so about 31 seconds. Status "7" or "8", aFlag, or keepPolling
		// turning false ends it early.
		while (count <= 30 && keepPolling) {
			count++;
			ChargeService service = new ChargeService(this);
			try {

				// cr is overwritten each round, so showQueryResult sees the last poll's result.
				cr = service.getPhoneInfoScan(orderId);

			} catch (IOException e) {
				e.printStackTrace();
			}
			// A null result or a failed result ends polling at once and leaves an error in tips
			// for showQueryResult.
			if (cr == null) {
				tips = "联网失败";
				return;
			}

			else {
				if (!cr.isSuccess()) {
					tips = "验证错误";
					return;
				}

				// Status "8" or "7" ends the loop; any other status sleeps and polls again.
				info = (PhoneInfo) cr.getData();
				if ("8".equals(info.getStatus()) || "7".equals(info.getStatus())
						|| aFlag) {
					return;
				}
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * The first query's text, shown when the last poll does not report status 8.
	 */
	private String resultStr;

	/**
	 * Status 8 shows the polled details. Status 7 or a timeout after 31 rounds shows the first
	 * query's text instead.
	 */
	private void showQueryResult() {
		if (!StringHelper.isBlank(tips)) {
			UIHelper.showToast(this, tips);
		} else {
			String msg = "";
			if (cr.isSuccess()) {
				if ("8".equals(info.getStatus()))
					msg = info.toString();
				else {
					msg = resultStr;
				}
					
			} else
				msg = resultStr;

			showResultTextView.setText(msg);

		}

	}

	/**
	 * Appends to the queue without clearing it: an intro clip, one clip per digit of the number,
	 * an amount intro, the amount's digits, then two closing clips. Non-digits such as '.' are
	 * skipped, so "12.5" reads as 1, 2, 5. For example, number "138" with money "50" queues
	 * 1+3+1+2+2 = 9 clips.
	 */
	public void buildMediaPlayerList() {

		number = chargeNumber_editText.getText().toString();
		money = money_editText.getText().toString();

		mediaPlayerList.add(R.raw.jiaofeihaoma);

		// Runs on the worker thread and reads the fields again, so number and money are updated
		// here as well.
		for (char numChar : number.toCharArray()) {

			String changeStr = String.valueOf(numChar);

			if ("0".equals(changeStr)) {
				mediaPlayerList.add(R.raw.wav0);
			} else if ("1".equals(changeStr)) {

				mediaPlayerList.add(R.raw.wav1);
			} else if ("2".equals(changeStr)) {

				mediaPlayerList.add(R.raw.wav2);
			} else if ("3".equals(changeStr)) {

				mediaPlayerList.add(R.raw.wav3);
			} else if ("4".equals(changeStr)) {

				mediaPlayerList.add(R.raw.wav4);
			} else if ("5".equals(changeStr)) {

				mediaPlayerList.add(R.raw.wav5);
			} else if ("6".equals(changeStr)) {

				mediaPlayerList.add(R.raw.wav6);
			} else if ("7".equals(changeStr)) {

				mediaPlayerList.add(R.raw.wav7);
			} else if ("8".equals(changeStr)) {

				mediaPlayerList.add(R.raw.wav8);
			} else if ("9".equals(changeStr)) {

				mediaPlayerList.add(R.raw.wav9);
			}

		}

		mediaPlayerList.add(R.raw.jiaofeijine);

		for (char numChar : money.toCharArray()) {
			String changeStr = String.valueOf(numChar);

			if ("0".equals(changeStr)) {
				mediaPlayerList.add(R.raw.wav0);
			} else if ("1".equals(changeStr)) {

				mediaPlayerList.add(R.raw.wav1);
			} else if ("2".equals(changeStr)) {

				mediaPlayerList.add(R.raw.wav2);
			} else if ("3".equals(changeStr)) {

				mediaPlayerList.add(R.raw.wav3);
			} else if ("4".equals(changeStr)) {

				mediaPlayerList.add(R.raw.wav4);
			} else if ("5".equals(changeStr)) {

				mediaPlayerList.add(R.raw.wav5);
			} else if ("6".equals(changeStr)) {

				mediaPlayerList.add(R.raw.wav6);
			} else if ("7".equals(changeStr)) {

				mediaPlayerList.add(R.raw.wav7);
			} else if ("8".equals(changeStr)) {

				mediaPlayerList.add(R.raw.wav8);
			} else if ("9".equals(changeStr)) {

				mediaPlayerList.add(R.raw.wav9);
			}

		}

		mediaPlayerList.add(R.raw.yuan);

		mediaPlayerList.add(R.raw.zheng);
	}

	/**
	 * Creates a player for the head of the queue and removes that entry. When the clip completes,
	 * the callback releases it and calls this again, so clips play in order until the queue is
	 * empty, and then mp is released.
	 */
	private void nextMediaPlayer() {

		if (mediaPlayerList != null && mediaPlayerList.size() > 0) {
			try {
				mp = MediaPlayer.create(ChargeActivity.this,
						mediaPlayerList.get(0));
				mediaPlayerList.remove(0);
				mp.start();
				// 设置音频播放结束事件的监听器
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						// This parameter hides the field; it is the player that just finished, and
						// it is released before the next clip is created.
						if (mp != null) {

							mp.release();
						}
						nextMediaPlayer();

					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {

			// The queue is empty or was replaced by an empty list, so the readout ends here.
			if (mp != null) {
				mp.release();
			}
		}

	}

}
