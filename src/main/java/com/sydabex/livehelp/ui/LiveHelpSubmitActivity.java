/*
 * Lets the user enter an account, amount, telephone and remark for a chosen product, confirm them
 * in a dialog, and send them to the livehelp.submit call, or print a receipt of the entered
 * values. The product arrives as the serializable "info" extra set by the list screen. A confirmed
 * submit runs a BackGround2Task whose doInBackground reads the fields, stores the gateway result
 * in callResult and signals the handler. handleMessage then shows the result content as a toast.
 */
package com.sydabex.livehelp.ui;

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
import com.sydabex.device.PrintService;
import com.sydabex.gateway.GateWayCallResult;
import com.sydabex.livehelp.service.LiveHelpService;
import com.sydabex.livehelp.service.ProductInfo;
import com.sydabex.tel.base.BackGround2Task;
import com.sydabex.tel.base.BackGroundInterface;
import com.sydabex.tel.base.UpdateUI2Handler;
import com.sydabex.util.AppInfo;
import com.sydabex.util.StringHelper;
import com.sydabex.util.UIHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LiveHelpSubmitActivity extends Activity implements
		View.OnClickListener, BackGroundInterface {

	/**
	 * The only message code here; handleMessage does not check it.
	 */
	private final int MSG_SUBMIT = 1;
	private UpdateUI2Handler handler;
	private TextView tvProductName;
	private EditText etAccount;
	private EditText etMoney;
	private EditText etTelephone;
	private EditText etRemark;
	private Button btnSubmit;
	private Button btnPrint;
	private ProductInfo productInfo;
	private GateWayCallResult callResult;
	BackGround2Task task;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.livehelp_submit);

		tvProductName = (TextView) super
				.findViewById(R.id.livehelp_submit_tv_productName);
		etAccount = (EditText) super
				.findViewById(R.id.livehelp_submit_et_account);
		etMoney = (EditText) super.findViewById(R.id.livehelp_submit_et_money);
		etTelephone = (EditText) super
				.findViewById(R.id.livehelp_submit_et_telephone);
		etRemark = (EditText) super
				.findViewById(R.id.livehelp_submit_et_remark);

		btnSubmit = (Button) this.findViewById(R.id.livehelp_submit_btn_submit);
		btnSubmit.setOnClickListener(this);

		btnPrint = (Button) this.findViewById(R.id.btn_print);
		btnPrint.setOnClickListener(this);

		handler = new UpdateUI2Handler(this);

		// Only the product's name is shown on screen; its number is what the submit call sends.
		productInfo = (ProductInfo) getIntent().getSerializableExtra("info");

		if (productInfo != null) {
			tvProductName.setText(productInfo.getName());
		}
	}

	@Override
	public void doInBackground(Integer... params) {
		// The fields are read again here rather than passed in from onClick, so they hold whatever
		// the inputs contain when the task runs.
		String account = etAccount.getText().toString();
		String money = etMoney.getText().toString();
		String telephone = etTelephone.getText().toString();
		String remark = etRemark.getText().toString();
		LiveHelpService service = new LiveHelpService(this);
		callResult = service.livehelp_submit(productInfo.getNo(), account, money, telephone,remark);
		handler.sendEmptyMessage(params[0]);
	}

	@Override
	public void handleMessage(Message msg) {
		// The content is shown whether or not the call succeeded, so the toast carries the
		// server's reply text in both cases.
		if (callResult != null){
			UIHelper.showToast(LiveHelpSubmitActivity.this,
					callResult.getContent());
		}
		
	}

	@Override
	public void onClick(View v) {
		// Printing needs no validation and skips the confirmation dialog.
		if(v.getId()==R.id.btn_print){
			print();
			return;
		}
		
		String account = etAccount.getText().toString();
		String money = etMoney.getText().toString();
		String telephone = etTelephone.getText().toString();
		String remark = etRemark.getText().toString();

		// The checks run in the order account, money, telephone, and only the first one isBlank
		// flags is reported; the remark may be blank.
		if (StringHelper.isBlank(account)) {
			UIHelper.showToast(this, "帐号不能为空");
		} else if (StringHelper.isBlank(money)) {
			UIHelper.showToast(this, "金额不能为空");
		} else if (StringHelper.isBlank(telephone)) {
			UIHelper.showToast(this, "联系电话 不能为空");
		}else{
			String msg = "请确认以下数据\n项目名称："+productInfo.getName();
			msg +="\n帐        号: "+account;
			msg +="\n金        额:"+money;
			msg +="\n联系电话:"+telephone;
			msg +="\n备        注:"+remark;
			// The task is created before the dialog so the OK handler can start it; choosing
			// Cancel leaves it unused.
			task = new BackGround2Task(this);
			AlertDialog.Builder aDialog = new AlertDialog.Builder(this);
			// The dialog cannot be cancelled, so the user must choose OK or Cancel.
			aDialog.setTitle(R.string.dialog_title)

			.setCancelable(false).setMessage(msg)

			.setPositiveButton(R.string.OK_label, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {	
							task.execute(MSG_SUBMIT);						
						}

					})
			

			.setNegativeButton(R.string.Cancel_label, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}

			});

			aDialog.show();
		}

	}
	
	private void print(){
		String account = etAccount.getText().toString();
		String money = etMoney.getText().toString();
		String telephone = etTelephone.getText().toString();
		AppInfo appInfo = AppInfo.getInstance();
		// The time is formatted with the device's default locale, as year-month-day
		// hours:minutes:seconds.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
		String timestamp = formatter.format(new Date());
		String printText = "";
		// Each line ends in CRLF. The receipt lists the product, account, amount, telephone, time
		// and merchant name, but not the remark.
		printText += "      充值确认凭证\r\n";	
		printText += "---------------------\r\n";
		printText += "项目:"+productInfo.getName()+"\r\n";
		printText += "帐号:"+account+"\r\n";
		printText += "金额:"+money+"\r\n";
		printText += "电话:"+telephone+"\r\n";
		printText += "时间:"+timestamp+"\r\n";
		printText += "商户:"+appInfo.getUserName()+"\r\n";
		printText += "---------------------\r\n";
		printText += "谢谢光临\r\n";
		PrintService.print(this, printText);
	}
}
