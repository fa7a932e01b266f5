/*
 * First step of a game charge: shows the chosen game's name and description, collects the account
 * twice and an amount, and after checking them opens GamesSubmitActivity with the same GameInfo.
 * gotoNextActivity runs on the button click. validInputBlank decides which blank-field toast to
 * show, and validConfirmRight requires the two accounts to match exactly. The activity registers
 * itself with the shared ActivityManager in onCreate and removes itself in onDestroy.
 */
package com.sydabex.games.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sydabex.R;
import com.sydabex.games.service.GameInfo;
import com.sydabex.util.ActivityManager;
import com.sydabex.util.StringHelper;
import com.sydabex.util.UIHelper;

public class GameChargeActivity extends Activity {
	
	private ActivityManager manager;
	private TextView game_name = null;
	private TextView game_explanation = null;
	private EditText game_account = null;
	private EditText game_confirm_account = null;
	private EditText game_charge_amount = null;
	private Button game_next_btn = null;
	
	private GameInfo info = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_game_charge);
		
		Intent intent = getIntent();
		// The caller must put a GameInfo under "game_info", as GamesListActivity does; without
		// extras or that entry, this line throws.
		info = (GameInfo) intent.getExtras().get("game_info");
		String game_name_str  = info.getName();
		String game_des_str = info.getDes();
		
		game_name = (TextView) findViewById(R.id.game_name);
		game_name.setText((game_name_str!=null)?game_name_str:" -- ");
		
		game_explanation = (TextView) findViewById(R.id.game_explanation);
		game_explanation.setText((game_des_str!=null)?game_des_str:"该游戏暂没有描述说明");
		
		game_account = (EditText) findViewById(R.id.game_account);
		game_confirm_account = (EditText) findViewById(R.id.game_confirm_account);
		game_charge_amount = (EditText) findViewById(R.id.game_charge_amount);
		
		game_next_btn = (Button) findViewById(R.id.game_next_btn);
		game_next_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gotoNextActivity();
			}
		});
		
		manager = ActivityManager.getInstance();
		manager.pushActivity(this);
	}

	@Override
	protected void onDestroy() {
		manager.popActivity(this);
		super.onDestroy();
	}
	
	private void gotoNextActivity(){
		String game_account_str = game_account.getText().toString();
		game_account_str = game_account_str.trim();
		String game_confirm_account_str = game_confirm_account.getText().toString();
		game_confirm_account_str = game_confirm_account_str.trim();
		String game_amount_str = game_charge_amount.getText().toString();
		game_amount_str = game_amount_str.trim();
		
		// Inputs are passed in the order the case numbers below expect: account is 0, confirmation
		// is 1 and amount is 2.
		String isBlankResult = validInputBlank(game_account_str,game_confirm_account_str,game_amount_str);
		if("false".equals(isBlankResult)){
			boolean isRight = validConfirmRight(game_account_str,game_confirm_account_str);
			if(isRight){
				//跳转到游戏充值提交确认页面
				Intent intent = new Intent(GameChargeActivity.this,GamesSubmitActivity.class);
				Bundle bundle = new Bundle();
				// These are the keys that GamesSubmitActivity reads back in its onCreate.
				bundle.putString("game_account", game_account_str);
				bundle.putString("game_amount", game_amount_str);
				bundle.putSerializable("game_info", info);
				intent.putExtras(bundle);
				startActivity(intent);
			}else{
				UIHelper.showToast(this, "账号与确认账号不一致，请您重新输入");
			}
		}else{
			// For example, a non-blank account, a blank confirmation and any amount give "1",
			// which shows the toast for a blank confirmation account.
			int which = Integer.parseInt(isBlankResult);
			switch(which){
			case 0:
				UIHelper.showToast(this, "账号不能为空");
				break;
			case 1:
				UIHelper.showToast(this, "确认账号不能为空");
				break;
			case 2:
				UIHelper.showToast(this, "充值数量不能为空");
				break;
			}
		}
	}
	
	// returns the index of the first blank input, or "false" if none is blank
	private String validInputBlank(String... str){
		int i = 0;
		for(String string : str){
			if(StringHelper.isBlank(string)){
				return i+"";
			}
			i++;
		}
		return "false";
	}
	
	/**
	 * Both strings are already trimmed and the comparison is case-sensitive, so "Abc" and "abc"
	 * count as different accounts.
	 */
	private boolean validConfirmRight(String account,String confirmStr){
		return account.equals(confirmStr);
	} 
}
