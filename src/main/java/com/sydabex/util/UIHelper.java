/*
 * Static helpers for short toasts and three dialogs: a plain notice, a logout confirmation and an
 * exit confirmation. The logout dialog uses the shared ActivityManager to close the activities
 * opened since login.
 */
package com.sydabex.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.sydabex.R;
import com.sydabex.login.ui.LoginActivity;

/**
 * 提示框、对话框
 */
public class UIHelper {

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Shows a message with one OK button that only dismisses it.
	 */
	public static void AlertDialog(Context context, String msg) {
		new AlertDialog.Builder(context)
				.setTitle(R.string.dialog_title)
				.setMessage(msg)
				.setPositiveButton(R.string.OK_label, null)
				.show();
	}

	/** 注销：关闭登录后的界面，回到登录界面 */
	public static void logoutDialog(final Activity activity) {
		new AlertDialog.Builder(activity)
				.setTitle(R.string.dialog_title)
				.setMessage("确定要注销吗？")
				.setPositiveButton(R.string.OK_label, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The login screen is started first. Then every tracked activity above the
						// most recent LoginActivity is finished, so only login stays.
						Intent intent = new Intent(activity, LoginActivity.class);
						// 回到原有的登录界面，而不是再开一个
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						activity.startActivity(intent);
						ActivityManager.getInstance().popAllActivityExcepOne(LoginActivity.class);
					}
				})
				.setNegativeButton(R.string.Cancel_label, null)
				.show();
	}

	/** 退出程序 */
	public static void exitDialog(final Activity activity) {
		new AlertDialog.Builder(activity)
				.setTitle(R.string.dialog_title)
				.setMessage("确定要退出吗？")
				.setPositiveButton(R.string.OK_label, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Only the given activity is finished; any others stay open.
						activity.finish();
					}
				})
				.setNegativeButton(R.string.Cancel_label, null)
				.show();
	}
}
