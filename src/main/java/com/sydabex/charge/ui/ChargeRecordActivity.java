/*
 * Screen for querying charge records. The user enters a time range, a number and an amount,
 * chooses a number type and picks a period. The check button reads these inputs and, if
 * DateTimeUtil accepts the range, starts a background task. That task copies the filters into the
 * shared RechargeRecordHelper, calls ChargeService.getRecord and then messages a main-thread
 * Handler. The Handler shows a toast for an error or empty result, or opens ListViewActivity with
 * the records. The fields cr, tips and rechargeList carry the outcome from the worker thread to
 * the Handler.
 */
package com.sydabex.charge.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.sydabex.R;
import com.sydabex.charge.service.ChargeService;
import com.sydabex.charge.service.RechargeRecord;
import com.sydabex.charge.service.RechargeRecordHelper;
import com.sydabex.gateway.GateWayCallResult;
import com.sydabex.util.DateTimeUtil;
import com.sydabex.util.StringHelper;
import com.sydabex.util.UIHelper;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 充值记录
 */
public class ChargeRecordActivity extends Activity  implements View.OnClickListener,RadioGroup.OnCheckedChangeListener{

	private static final String TAG = "ChargeRecordActivity";
	private RechargeRecordHelper helper;

	private Button check_Button;

	private EditText beginTime_editText;// 记录查询条件-开始时间
	private EditText endTime_editText;// 记录查询条件-结束时间
	private Spinner chargeNumberType_spinner;// 充值号码类型
	
	private EditText phoneNumber_eidtText;// 需要充值的号码
	private EditText money_eidtText;// 需要充值的金额
	
	private String beginTime;
	private String endTime;
	private long chargeNumberType;//充值号码类型
	private String money;//充值金额
	private String phoneNumber;//充值号码
	private List<RechargeRecord> rechargeList;
	private GateWayCallResult cr = null;
	private String tips = "";
	private RadioGroup mRadioGroup;
	/**
	 * Sent as the flag of the query; the default 1 is used until a radio button changes it.
	 */
	private int mChoice = 1; //1:当天;2:三月内;3:三月前
	  
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		this.setContentView(R.layout.layout_chargerecord);
		helper = RechargeRecordHelper.getInstance();
		rechargeList = new ArrayList<RechargeRecord>();
		
		beginTime_editText = (EditText)findViewById(R.id.ChargeRecord_beginTime_editText);
		beginTime_editText.setText(StringHelper.getTodatAtTime());
		endTime_editText = (EditText)findViewById(R.id.ChargeRecord_endTime_editText);
		endTime_editText.setText(StringHelper.getTodataLastTime());
		phoneNumber_eidtText = (EditText)findViewById(R.id.ChargeRecord_phoneNumber_editText);
		
		money_eidtText = (EditText)findViewById(R.id.ChargeRecord_Money_editText);
		
		initCntSp();
		mRadioGroup = (RadioGroup) findViewById(R.id.charge_record_pRadioGroup);
		mRadioGroup.setOnCheckedChangeListener(this);
		check_Button = (Button)findViewById(R.id.ChargeRecord_check_button);
		check_Button.setOnClickListener(this);
	}
	
	/**
	 * 初始化充值号码类型
	 */
	private void initCntSp()
	{
		chargeNumberType_spinner = (Spinner) findViewById(R.id.ChargeRecord_chargeNumberType_spinner);
        chargeNumberType_spinner.setOnItemSelectedListener(cntListener);

        ArrayAdapter<CharSequence> CNT_adapter = ArrayAdapter
                .createFromResource(this, R.array.Check_ChargeNumType_items,
                        android.R.layout.simple_spinner_item);
        CNT_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        chargeNumberType_spinner.setAdapter(CNT_adapter);
	}
	AdapterView.OnItemSelectedListener cntListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        	// An ArrayAdapter reports each item's position as its id, so this is the zero-based
        	// index of the chosen entry, for example 2 for the third entry.
        	chargeNumberType = chargeNumberType_spinner.getSelectedItemId();
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };
	
	/**
	 * Created while the activity is being constructed on the main thread, so handleMessage runs
	 * there and can show toasts and start activities.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message Msg) {
			if (cr != null) {
				// A failed call replaces any earlier tip with a fixed failure text before display.
				if(!cr.isSuccess()){
					tips = "操作失败！";
				}
				showResult();
			}
		}
	};

	/**
	 * 设置参数并查询充值记录
	 * 
	 */
	private void getData() {
		// Cleared first so that an earlier message does not hide this query's results.
		tips = "";
		helper.setBeginTime(beginTime);
		helper.setEndTime(endTime);
		helper.setChargeNumberType(chargeNumberType);
		helper.setMoney(money);
		helper.setPhoneNumber(phoneNumber);
		helper.setPeriodFlag(mChoice);
		
		ChargeService service = new ChargeService(this);
		try {
			// The requested page comes from the helper's getNextPage.
			int requestPage = helper.getNextPage();
			cr = service.getRecord(beginTime, endTime, phoneNumber, money, chargeNumberType,requestPage,mChoice);
		} catch (IOException e) {
			e.printStackTrace();
			Log.d(TAG, "get record error! " + e.getMessage());
		}
		if(cr==null){
			tips = "联网失败";
		}
		else if (cr.isSuccess()) {
			// Only a successful call replaces the list; getRecord stores an ArrayList, which
			// showResult later passes as a Serializable extra.
			rechargeList = (List<RechargeRecord>) cr.getData();

		}
	}

	@Override
	public void onClick(View view) {
		switch(view.getId())
		{
			case R.id.ChargeRecord_check_button:
				beginTime = beginTime_editText.getText().toString();
				endTime = endTime_editText.getText().toString();
				phoneNumber = phoneNumber_eidtText.getText().toString();
				money = money_eidtText.getText().toString();
				// The task starts only when checkDateTime accepts both times; the task does not
				// read its string argument.
				if(DateTimeUtil.checkDateTime(this, beginTime, endTime)) {
					new GetDataTask().execute(String.valueOf(0));
				}
				break;
		}
		
	}
	
	private class GetDataTask extends AsyncTask<String, Void, Void> {
		ProgressDialog dialog = new ProgressDialog(ChargeRecordActivity.this);

		@Override
		protected Void doInBackground(String... params) {

			// The network call runs here, off the main thread; the empty message then hands the
			// outcome in cr, tips and rechargeList to the handler.
			getData();
			handler.sendEmptyMessage(0);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (dialog.isShowing())
				dialog.dismiss();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The loading dialog is shown before the work starts and is dismissed in
			// onPostExecute.
			dialog.setMessage(getResources().getText(R.string.dialog_loading));
			dialog.show();
		}

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Maps each radio button to the period flag: today gives 1, within three months gives 2
		// and older gives 3; any other id leaves the choice unchanged.
		switch (checkedId) {
        case R.id.charge_record_today_id:
                mChoice = 1;
                break;
        case R.id.charge_record_within_three_months_id:
        	mChoice = 2;
            break;
        case R.id.charge_record_without_three_months_id:
        	mChoice = 3;
            break;
        default:
                break;
		}	
	}
	
	
	
	private void showResult()
	{
		// A non-blank tip takes priority, so an error is shown as a toast instead of a list.
		if(!StringHelper.isBlank(tips))
			UIHelper.showToast(this, tips);
		else{
			if(rechargeList.size()>0){
				Intent intent = new Intent(this,ListViewActivity.class);
				// The list goes to ListViewActivity under the key result.
				intent.putExtra("result", (Serializable)rechargeList);
				startActivity(intent);
			}else{
				UIHelper.showToast(this, "暂无记录");
			}
		}
	}
}
