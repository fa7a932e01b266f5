/*
 * Confirms and submits a game charge, and can print a receipt. onCreate reads the account, amount
 * and GameInfo passed by GameChargeActivity. The submit button requires a charge password, then
 * starts ChargeTask, which builds and encrypts the request, calls GamesService.chargeGame off the
 * main thread and posts message 0 to MyHandler. MyHandler calls showResult on the main thread,
 * which turns callResult into a message dialog. After a success reply, pressing OK closes every
 * tracked activity except GamesListActivity.
 */
package com.sydabex.games.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sydabex.R;
import com.sydabex.common.CConstants;
import com.sydabex.device.PrintService;
import com.sydabex.games.service.GameInfo;
import com.sydabex.games.service.GamesService;
import com.sydabex.gateway.GateWayCallResult;
import com.sydabex.util.ActivityManager;
import com.sydabex.util.AppInfo;
import com.sydabex.util.Des3Util;
import com.sydabex.util.StringHelper;
import com.sydabex.util.UIHelper;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GamesSubmitActivity extends Activity implements View.OnClickListener{
	
	private ActivityManager manager;
	private Button btnPrint;
	
	private TextView game_name_tv = null;
	private TextView game_account_tv = null;
	private TextView game_amount_tv = null;
	private EditText charge_pwd_et = null;
	private Button charge_btn = null;
	
	private String name = null;
	private String code = "";
	private String account = "";
	private String amount = "";
	private String charge_pwd = "";
	/**
	 * regionid and serverid are never assigned here, so they are always sent empty.
	 */
	private String regionid = "";
	private String serverid = "";
	/**
	 * Holds the decrypted reply of the last successful charge; the dialog's OK button checks it
	 * for the success marker.
	 */
	private String result = "";
	private GateWayCallResult callResult = null;
	private MyHandler handler = new MyHandler(this);
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_game_submit);
		
		game_name_tv = (TextView) findViewById(R.id.game_submit_name);
		game_account_tv = (TextView) findViewById(R.id.game_submit_account);
		game_amount_tv = (TextView) findViewById(R.id.game_submit_amount);
		charge_pwd_et = (EditText) findViewById(R.id.game_submit_password);
		btnPrint = (Button) findViewById(R.id.btn_print);
		btnPrint.setOnClickListener(this);
		charge_btn = (Button) findViewById(R.id.game_submit_btn);
		charge_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				charge_pwd = charge_pwd_et.getText().toString().trim();
				if(StringHelper.isBlank(charge_pwd)){
					UIHelper.showToast(GamesSubmitActivity.this, "充值密码不能为空");
				}else{
					new ChargeTask().execute(0);
				}
			}
		});
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// These keys match the ones set in GameChargeActivity.gotoNextActivity; code comes from
		// the game's id and is sent as productCode.
		account = bundle.get("game_account").toString();
		amount = bundle.get("game_amount").toString();
		GameInfo game_info = (GameInfo) bundle.get("game_info");
		name = game_info.getName();
		code = game_info.getId();
		
		game_name_tv.setText(name);
		game_account_tv.setText(account);
		game_amount_tv.setText(amount);
		
		manager = ActivityManager.getInstance();
		manager.pushActivity(this);
	}

	@Override
	protected void onDestroy() {
		manager.popActivity(this);
		super.onDestroy();
	}
	
	private String buildRequestData(){
		String result = "";
		// For example, id G1, account abc and amount 10 give
		// productCode=G1&account=abc&num=10&regionid=&serverid=&password_pay= followed by the
		// password.
		String data = String.format("productCode=%s&account=%s&num=%s&regionid=%s&serverid=%s&password_pay=%s", 
				code,account,amount,regionid,serverid,charge_pwd);
		try {
			String des3Key = AppInfo.getInstance().getDes3Key();
			result = Des3Util.encode(data, des3Key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	private void submit2Server(){
		GamesService service = new GamesService(); 
		// Runs on the ChargeTask worker thread; showResult reads callResult later on the main
		// thread, after the handler message arrives.
		callResult = service.chargeGame(this, buildRequestData());
	}
	
	private void showResult(){
		String tips ="";
		if(callResult == null){
			tips = "为游戏交费时发生错误，请联系系统管理员";
		}else if(callResult.isSuccess()){
			// On success, the decrypted reply text is both shown and kept in result for the
			// dialog's OK listener.
			tips = result = callResult.getContent();
		}else{
			if(CConstants.NETWORK_ERROR.equals(callResult.getRescode())){
				tips = "由于网络原因缴费失败";
			}else{
				tips = "错误码："+callResult.getRescode()+
					   "\n"+
					   "错误信息："+CConstants.tranResCode(callResult.getRescode());
			}
		}
		if(!StringHelper.isBlank(tips)){
			AlertDialog(GamesSubmitActivity.this,tips);
		}
	}

	/**
	 * The dialog is not cancelable, so it closes only through OK, whose listener decides whether
	 * to leave the screen.
	 */
	private void AlertDialog(Activity activity,String msg){
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(msg)
			   .setCancelable(false)
			   .setTitle(R.string.dialog_title)
			   .setPositiveButton(R.string.OK_label, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// on success, return to the games list
					if(result.contains("操作成功")){
						manager.popAllActivityExcepOne(GamesListActivity.class);
					}
				}
			});
		
		builder.show();
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.btn_print){
			print();
		}
	}
	
	private void print(){
		AppInfo appInfo = AppInfo.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
		String timestamp = sdf.format(new Date());
		String printText = "";
		// Each receipt line ends with CRLF, and the merchant line uses the user name held by
		// AppInfo.
		printText += "      游戏充值确认凭证\r\n";
		printText += "---------------------\r\n";
		printText += "项目:"+name+"\r\n";
		printText += "帐号:"+account+"\r\n";
		printText += "数量:"+amount+"\r\n";
		printText += "时间:"+timestamp+"\r\n";
		printText += "商户:"+appInfo.getUserName()+"\r\n";
		printText += "---------------------\r\n";
		printText += "谢谢光临\r\n";
		PrintService.print(this, printText);
	}
	
	private class ChargeTask extends AsyncTask<Integer, Void, Void>{
		ProgressDialog dialog = new ProgressDialog(GamesSubmitActivity.this);

		@Override
		protected Void doInBackground(Integer... params) {
			submit2Server();
			handler.sendEmptyMessage(params[0]);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if(dialog.isShowing()){
				dialog.dismiss();
			}
		}

		@Override
		protected void onPreExecute() {
			if(!dialog.isShowing()){
				dialog.setTitle("提示");
				dialog.setMessage("正在为您提交数据，请稍后...");
				dialog.show();
			}
		}
	}
	
	/**
	 * The handler is static and holds the activity through a weak reference, so pending messages
	 * do not keep the activity strongly reachable. It is created on the main thread along with the
	 * activity, so its messages are handled there.
	 */
	private static class MyHandler extends Handler{
		WeakReference<GamesSubmitActivity> wReference = null;
		
		public MyHandler(GamesSubmitActivity activity){
			wReference = new WeakReference<GamesSubmitActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			GamesSubmitActivity theActivity = wReference.get();
			switch(msg.what){
			case 0:
				theActivity.showResult();
				break;
			}
		}
	}
}
