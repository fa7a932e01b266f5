/*
 * Sends an order for the number passed in as "info", with the caller's name, contact phone and
 * remark. Clicking submit shows a confirmation dialog, and only the OK button starts a
 * BackGround2Task with MSG_SUBMIT. doInBackground then calls the order service, stores the reply
 * in callResult and posts the id to the handler. handleMessage shows the reply text as a toast and
 * leaves the screen open.
 */
package com.sydabex.business.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sydabex.R;
import com.sydabex.business.service.BusinessService;
import com.sydabex.business.service.NumberInfo;
import com.sydabex.gateway.GateWayCallResult;
import com.sydabex.tel.base.BackGround2Task;
import com.sydabex.tel.base.BackGroundInterface;
import com.sydabex.tel.base.UpdateUI2Handler;
import com.sydabex.util.UIHelper;

public class NumberSelOrderActivity extends Activity implements
		View.OnClickListener,BackGroundInterface {
	private Button btnSubmit;
	private TextView tvTelephone;
	private EditText etName;
	private EditText etTelephone;
	private EditText etRemark;
	/**
	 * The only task id; doInBackground ignores it and always submits, and it just travels back
	 * through the handler.
	 */
	private final int MSG_SUBMIT = 1;
	private UpdateUI2Handler handler;
	private NumberInfo numberInfo;
	private GateWayCallResult callResult;
	BackGround2Task task;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.business_numbersel_order);
		
		tvTelephone = (TextView) super
				.findViewById(R.id.business_numbersel_order_tv_telephone);
		etName = (EditText) super
				.findViewById(R.id.business_numbersel_order_et_name);
		etTelephone = (EditText) super
				.findViewById(R.id.business_numbersel_order_et_tel);
		etRemark = (EditText) super
				.findViewById(R.id.business_numbersel_order_et_remark);
		btnSubmit = (Button) this
				.findViewById(R.id.business_numbersel_order_btn_submit);
		btnSubmit.setOnClickListener(this);
		handler = new UpdateUI2Handler(this);
		numberInfo = (NumberInfo) getIntent().getSerializableExtra("info");
		// When no "info" extra is present the label stays blank, but onClick and doInBackground
		// still read numberInfo.
		if (numberInfo != null) {
			tvTelephone.setText(numberInfo.getTelephone());
		}
	}

	@Override
	public void onClick(View paramView) {
		// These values only fill the confirmation text; the submitted values are read again in
		// doInBackground.
		final String name = etName.getText().toString();
		final String remark = etRemark.getText().toString();
		final String tel = etTelephone.getText().toString();
		String msg = "请确认要提交的数据";
		msg += "\n号        码:" + numberInfo.getTelephone();
		msg += "\n姓        名:" + name;
		msg += "\n联系电话:" + tel;
		msg += "\n备        注:" + remark;
		// Each click makes a new task, which runs only if OK is pressed.
		task = new BackGround2Task(this);
		AlertDialog.Builder aDialog = new AlertDialog.Builder(this);
		aDialog.setTitle(R.string.dialog_title)
				.setCancelable(false)
				.setMessage(msg)
				.setPositiveButton(R.string.OK_label,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								task.execute(MSG_SUBMIT);
							}
						})
				.setNegativeButton(R.string.Cancel_label,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
		aDialog.show();
	}

	@Override
	public void doInBackground(Integer... params) {
		// The fields are read when the task runs, so any edits made after the dialog opened are
		// the ones sent.
		String name = etName.getText().toString();
		String remark = etRemark.getText().toString();
		String tel = etTelephone.getText().toString();
		BusinessService service = new BusinessService(this);
		// The reply is kept in callResult so handleMessage can show it after the message is
		// posted.
		callResult = service
				.numbersel_order_submit(numberInfo.getTelephone(), name, tel,remark);
		handler.sendEmptyMessage(params[0]);
	}

	@Override
	public void handleMessage(Message msg) {
		// The server text is shown whether the call succeeded or not, and a null result shows
		// nothing.
		if (callResult != null) {
			UIHelper.showToast(this, callResult.getContent());
		}
	}

}
