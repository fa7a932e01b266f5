/*
 * Shows one NumberInfo received under the "info" extra and offers one follow-up action for it. An
 * openState of "1" leaves only the order button; any other value leaves only the net button. A
 * click passes the same NumberInfo on to the order or net screen. The background and message hooks
 * do nothing here.
 */
package com.sydabex.business.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sydabex.R;
import com.sydabex.business.service.NumberInfo;
import com.sydabex.tel.base.BaseActivity;

public class NumberSelDetailActivity extends BaseActivity implements View.OnClickListener{

	private TextView telephone_TextView;
	private TextView desc_TextView;
	
	
	private Button btnOrder;
	private Button btnNet;
	
	private NumberInfo numberInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.business_numbersel_detail);
		
		telephone_TextView = (TextView) super.findViewById(R.id.business_numbersel_detail_tv_telephone);
		desc_TextView = (TextView) super.findViewById(R.id.business_numbersel_detail_tv_desc);
		
		btnOrder = (Button) findViewById(R.id.business_numbersel_detail_btn_order);
		btnOrder.setOnClickListener(NumberSelDetailActivity.this);
		
		btnNet = (Button) findViewById(R.id.business_numbersel_detail_btn_net);
		btnNet.setOnClickListener(NumberSelDetailActivity.this);
		
		// With no extra, both texts stay empty and both buttons stay visible.
		numberInfo = (NumberInfo) getIntent().getSerializableExtra("info");
		if(numberInfo != null){
			telephone_TextView.setText(numberInfo.getTelephone());
			desc_TextView.setText(numberInfo.getDesc());
			if ("1".equals(numberInfo.getOpenState())) {
				btnNet.setVisibility(View.GONE);
			}else {
				btnOrder.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		//跳转
		if(v.getId() == R.id.business_numbersel_detail_btn_order){
			Intent intent = new Intent(NumberSelDetailActivity.this,NumberSelOrderActivity.class);
			intent.putExtra("info", numberInfo);
			startActivity(intent);
		}else{
			Intent intent = new Intent(NumberSelDetailActivity.this,NumberSelNetActivity.class);
			intent.putExtra("info", numberInfo);
			startActivity(intent);
		}
	}

	@Override
	public void doInBackground(Integer... msgs) {
		
	}

	@Override
	public void handleMessage(Message msg) {
		
	}
}
