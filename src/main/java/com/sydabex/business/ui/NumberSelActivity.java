/*
 * Lets the user describe an eleven-digit number pattern and a brand, then queries matching numbers
 * and opens the result list. onCreate starts a background MSG_LOAD_CONFIG task to fill the brand
 * spinner, and a click starts a MSG_SUBMIT task. doInBackground runs the service call for the
 * given type, stores it in the shared callResult field, and sends the same type to the handler.
 * handleMessage then routes that type to loadConfig or query. A query can only go out once the
 * config load has put at least one brand in the spinner.
 */
package com.sydabex.business.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.sydabex.R;
import com.sydabex.business.service.BusinessService;
import com.sydabex.business.service.NumberInfo;
import com.sydabex.business.service.NumberSelHelper;
import com.sydabex.gateway.GateWayCallResult;
import com.sydabex.tel.base.BackGround2Task;
import com.sydabex.tel.base.BackGroundInterface;
import com.sydabex.tel.base.UpdateUI2Handler;
import com.sydabex.util.UIHelper;

import java.io.Serializable;
import java.util.List;

public class NumberSelActivity extends Activity implements View.OnClickListener,BackGroundInterface{

	private EditText etTelephone1;
	private EditText etTelephone2;
	private EditText etTelephone3;
	private EditText etTelephone4;
	private EditText etTelephone5;
	private EditText etTelephone6;
	private EditText etTelephone7;
	private EditText etTelephone8;
	private EditText etTelephone9;
	private EditText etTelephone10;
	private EditText etTelephone11;
	private Spinner spBrand;
	private UpdateUI2Handler handler;
	private Button query_Btn;
	
	/**
	 * Shared NumberSelHelper instance that carries the telephone pattern and brand from onClick to
	 * doInBackground.
	 */
	private NumberSelHelper helper;
	/**
	 * These codes are both the task argument and the Message.what value, so the background call
	 * and its UI step stay paired.
	 */
	private final int MSG_SUBMIT = 1;
	private final int MSG_LOAD_CONFIG = 2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.business_numbersel);
		
		etTelephone1 = (EditText) super.findViewById(R.id.Business_numbersel_et_telephone1);
		etTelephone2 = (EditText) super.findViewById(R.id.Business_numbersel_et_telephone2);
		etTelephone3 = (EditText) super.findViewById(R.id.Business_numbersel_et_telephone3);
		etTelephone4 = (EditText) super.findViewById(R.id.Business_numbersel_et_telephone4);
		etTelephone5 = (EditText) super.findViewById(R.id.Business_numbersel_et_telephone5);
		
		etTelephone6 = (EditText) super.findViewById(R.id.Business_numbersel_et_telephone6);
		etTelephone7 = (EditText) super.findViewById(R.id.Business_numbersel_et_telephone7);
		etTelephone8 = (EditText) super.findViewById(R.id.Business_numbersel_et_telephone8);
		etTelephone9 = (EditText) super.findViewById(R.id.Business_numbersel_et_telephone9);
		etTelephone10 = (EditText) super.findViewById(R.id.Business_numbersel_et_telephone10);
		etTelephone11 = (EditText) super.findViewById(R.id.Business_numbersel_et_telephone11);
		spBrand = (Spinner)super.findViewById(R.id.Business_numbersel_sp_brand);
		query_Btn = (Button) findViewById(R.id.Business_numbersel_btn_query);
		query_Btn.setOnClickListener(NumberSelActivity.this);
		handler = new UpdateUI2Handler(NumberSelActivity.this);
		helper = NumberSelHelper.getInstance();
		// The first field is only shown as "1"; onClick never reads etTelephone1 and always starts
		// the pattern with a literal "1".
		etTelephone1.setText("1");
		/****加载配置信息****/
		new BackGround2Task(NumberSelActivity.this).execute(MSG_LOAD_CONFIG);
	}


	@Override
	public void onClick(View v) {
		String v1=etTelephone2.getText().toString();
		String v2=etTelephone3.getText().toString();
		String v3=etTelephone4.getText().toString();
		String v4=etTelephone5.getText().toString();
		String v5=etTelephone6.getText().toString();
		String v6=etTelephone7.getText().toString();
		String v7=etTelephone8.getText().toString();
		String v8=etTelephone9.getText().toString();
		String v9=etTelephone10.getText().toString();
		String v10=etTelephone11.getText().toString();
		// Each empty field becomes "_". For example, fields 2–3 set to "3" and "8" with the rest
		// empty give "138" plus eight underscores, 11 characters in all. A field holding more than
		// one character makes the text longer.
		String telephone = new StringBuilder().append("1")
				.append("".equals(v1)?"_":v1)
				.append("".equals(v2)?"_":v2)
				.append("".equals(v3)?"_":v3)
				.append("".equals(v4)?"_":v4)
				.append("".equals(v5)?"_":v5)
				.append("".equals(v6)?"_":v6)
				.append("".equals(v7)?"_":v7)
				.append("".equals(v8)?"_":v8)
				.append("".equals(v9)?"_":v9)
				.append("".equals(v10)?"_":v10).toString();
		// The pattern is stored before the brand check, so the helper keeps it even when the query
		// is refused.
		helper.setTelephone(telephone);
		// The spinner is empty when loadConfig got no brands; there is then nothing to query.
		if(spBrand.getSelectedItem() == null){
			UIHelper.showToast(NumberSelActivity.this, "加载配置失败");
			return;
		}
		String brand = spBrand.getSelectedItem().toString(); 
		helper.setBrand(brand);
		new BackGround2Task(NumberSelActivity.this).execute(MSG_SUBMIT);
	}

	/**
	 * Written by doInBackground and read by loadConfig or query; each task type overwrites it.
	 */
	private GateWayCallResult callResult;
	@Override
	public void doInBackground(Integer... integers) {
		BusinessService service = new BusinessService(NumberSelActivity.this);
		// Only the first argument is used.
		int msg_type = integers[0];
		if(MSG_SUBMIT == msg_type){
			// The query always asks for page 1.
			callResult = service.numbersel_queryNumber(helper.getTelephone(), helper.getBrand(), 1);
		}else if(MSG_LOAD_CONFIG == msg_type){
			callResult = service.numbersel_getConfig();
		}
		// The type is sent even if it matched neither branch, in which case callResult keeps its
		// old value.
		handler.sendEmptyMessage(msg_type);
	}

	@Override
	public void handleMessage(Message msg) {
		if(MSG_SUBMIT == msg.what){
			query();
		}else if(MSG_LOAD_CONFIG == msg.what){
			loadConfig();
		}
	}

	@SuppressWarnings("unchecked")
	private void loadConfig(){
		// Only missing data counts as a failure here; isSuccess is not checked for the config
		// call.
		if(callResult == null || callResult.getData() == null){
			UIHelper.showToast(NumberSelActivity.this, "加载配置失败");
		}else{
			List<String> brandList = (List<String>)callResult.getData();
			// An empty brand list leaves the spinner without items, and onClick then refuses every
			// query.
			if(spBrand != null && brandList.size() > 0){
				ArrayAdapter<String> brandAdapter = new ArrayAdapter<String>(NumberSelActivity.this,
						  android.R.layout.simple_spinner_item,brandList);
				brandAdapter.setDropDownViewResource(R.drawable.spinner_dropdown_item);
				spBrand.setAdapter(brandAdapter);	
				spBrand.setPrompt(getString(R.string.selecte_bank));
			}else{
				UIHelper.showToast(NumberSelActivity.this, "主资费列表错误");
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	private void query(){
		// A null result shows nothing. A failed result shows its content text as the message.
		if(callResult != null){
			if(callResult.isSuccess()){
				List<NumberInfo> list = (List<NumberInfo>)callResult.getData();
				// An empty list gets the no-data toast instead of opening the list screen.
				if(list != null && list.size() != 0){
					Intent intent = new Intent(NumberSelActivity.this,NumberSelListActivity.class);
					// The list goes out under the key "result". It is the ArrayList built in
					// numbersel_queryNumber, which is why the Serializable cast holds.
					intent.putExtra("result", (Serializable) list);
					startActivity(intent);
				}else {
					UIHelper.showToast(NumberSelActivity.this, "没有查询到数据");
				}
			}else{
				UIHelper.showToast(NumberSelActivity.this, callResult.getContent());
			}
		}
	}
}
