/*
 * Home screen with two tabs, each running its own activity: ChargeMainActivity for the business
 * menu and QueryMainActivity for record queries. On creation it warns when the stored user name
 * equals the password and registers itself with the shared ActivityManager. On destroy it
 * unregisters and closes PrintService. The title shows PrintService's state and is refreshed on
 * every resume.
 */
package com.sydabex;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.sydabex.device.PrintService;
import com.sydabex.util.ActivityManager;
import com.sydabex.util.AppInfo;
import com.sydabex.util.UIHelper;

/**
 * 首页
 * 
 */
public class MainTabActivity extends TabActivity {

	private AppInfo app;
	private ActivityManager manager;
	private String tips = "";
	/**
	 * Runs on the main thread; message 3 shows the pending tips text once, then clears it so a
	 * repeated message shows nothing.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message Msg) {
			switch (Msg.what) {
			case 3:
				if(!tips.equals(""))UIHelper.AlertDialog(MainTabActivity.this, tips);
				tips = "";
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = AppInfo.getInstance();
		TabHost mTabHost = getTabHost();

		// Assumes the tab host's first child is a LinearLayout whose first child is the TabWidget;
		// any other layout makes these casts throw.
		LinearLayout ll = (LinearLayout) mTabHost.getChildAt(0);
		TabWidget tw = (TabWidget) ll.getChildAt(0);

		RelativeLayout tabIndicator1 = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.tab_indicator, tw, false);
		((TextView) tabIndicator1.getChildAt(0)).setText("业务办理");
		mTabHost.addTab(mTabHost.newTabSpec("ChargeMainTab").setIndicator(tabIndicator1).setContent(new Intent(this, ChargeMainActivity.class)));

		RelativeLayout tabIndicator2 = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.tab_indicator, tw, false);
		((TextView) tabIndicator2.getChildAt(0)).setText("记录查询");
		mTabHost.addTab(mTabHost.newTabSpec("QueryMainTab").setIndicator(tabIndicator2).setContent(new Intent(this, QueryMainActivity.class)));

		checkPwdEqualsName();
		manager = ActivityManager.getInstance();
		manager.pushActivity(this);
	}
	
	//判断用户名与密码是否相等
	private void checkPwdEqualsName(){
		String name = app.getUserName();
		String pwd = app.getPassword();
		if(name != null && pwd != null && name.equals(pwd)){
			tips = "用户名与密码相同，账号存在风险，容易被窃取，建议您修改密码";
			// The warning is queued rather than shown directly, so it appears after onCreate
			// returns.
			handler.sendEmptyMessage(3);
		}
	}

	@Override
	protected void onDestroy() {
		manager.popActivity(this);
		PrintService.close();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		String orgTitle = (String) getText(R.string.loginActivity_label);
		setTitle(orgTitle + "    " + PrintService.getState());
	}
}
