/*
 * Drives the three settings entries as 8304. Entry 2 shows the version dialog. Entry 1 fetches a
 * new user key, which must match both the stub's record and the key stored on the device. Entry 0
 * opens password change, where empty and mismatched fields are refused before the change succeeds.
 * Logging in afterwards fails with the old password and works with the new one. Finally, a
 * database upgrade by one version is run directly to show that the stored key is dropped.
 */
package com.sydabex.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.sydabex.AppTestBase;
import com.sydabex.R;
import com.sydabex.db.DataBaseHelper;
import com.sydabex.db.UserKeyManager;
import com.sydabex.login.ui.LoginActivity;
import com.sydabex.settings.changepwd.ChangePwdActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsActivityTest extends AppTestBase {

	@Test
	public void showsVersionFetchesTheKeyAgainAndChangesThePassword() throws Exception {
		signIn("8304", "123456");
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

		PackageInfo pi = context().getPackageManager().getPackageInfo(context().getPackageName(), 0);
		chooseItem(settings, 2);
		// Joins versionName and versionCode with a dot; for example, name 1.0 and code 3 give
		// 版本号：1.0.3.
		assertEquals("版本号：" + pi.versionName + "." + pi.versionCode, dialogMessage());

		// Read before the fetch, so a changed key proves that a new one was issued.
		String oldKey = stub.agent("8304").userKey;
		chooseItem(settings, 1);
		waitFor(() -> "获取授权码成功".equals(dialogMessage()));
		assertNotEquals(oldKey, stub.agent("8304").userKey);
		// The fetched key must also be stored on the device under the agent id.
		assertEquals(stub.agent("8304").userKey, new UserKeyManager(context()).getUserKey("8304"));

		chooseItem(settings, 0);
		ChangePwdActivity change = Robolectric.buildActivity(ChangePwdActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		submit(change, "请输入原密码");
		type(change, R.id.ModifyPassword_oldPassword_editText, "123456");
		submit(change, "请输入新密码");
		type(change, R.id.ModifyPassword_newPassword_editText, "304304");
		submit(change, "请输入确认密码");
		type(change, R.id.ModifyPassword_confirmPassword_editText, "304305");
		// The confirmation differs from the new password, so the mismatch toast comes before any
		// request.
		submit(change, "新密码和确认密码不相同，请您重新输入");
		type(change, R.id.ModifyPassword_confirmPassword_editText, "304304");
		click(change, R.id.ModifyPassword_submit_button);
		// A valid form first asks for confirmation; the change is sent only on OK.
		assertEquals("您确定要修改此账户的密码么?", dialogMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "密码修改成功".equals(dialogMessage()));

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.id_username, "8304");
		type(login, R.id.id_password, "123456");
		// Counted before the click, because the login reply arrives later as a new toast.
		int toasts = ShadowToast.shownToastCount();
		click(login, R.id.id_login_btn);
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		// Only the ending is compared, since the toast may carry text before the wrong-password
		// message.
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("密码错误"));
		signIn("8304", "304304");

		// a raised database version: the stored keys are dropped and the tables made again
		DataBaseHelper db = new DataBaseHelper(context());
		// Calls onUpgrade directly, with the current version as old and one above as new.
		db.onUpgrade(db.getWritableDatabase(), DataBaseHelper.DATABASE_VERSION, DataBaseHelper.DATABASE_VERSION + 1);
		assertNull(new UserKeyManager(context()).getUserKey("8304"));
	}

	private static void chooseItem(SettingsActivity settings, int position) {
		settings.getListView().performItemClick(null, position, position);
		// Idling the main looper lets the click's dialog or started activity appear before it is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Reads the toast straight after the click, so it suits only refusals that are shown without a
	 * request.
	 */
	private static void submit(ChangePwdActivity change, String toast) {
		click(change, R.id.ModifyPassword_submit_button);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}
}
