/*
 * Opens registration from the login screen. It checks that an empty phone, password or
 * confirmation, and a mismatched confirmation, are each refused with a toast. It then checks that
 * a fresh id registers and can sign in with its password.
 */
package com.sydabex.register.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.sydabex.AppTestBase;
import com.sydabex.R;
import com.sydabex.login.ui.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class RegisterActivityTest extends AppTestBase {

	@Test
	public void emptyFieldsAndMismatchAreRefusedThenANewIdRegistersAndLogsIn() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.login_register_btn);
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();

		submit(register, "手机号不能为空");
		type(register, R.id.register_userid, "13800138301");
		submit(register, "密码不能为空");
		type(register, R.id.register_password, "abc301");
		submit(register, "确认密码不能为空");
		type(register, R.id.register_password2, "abc302");
		submit(register, "两次输入密码不一致，请重新输入");
		type(register, R.id.register_password2, "abc301");
		click(register, R.id.register_register_btn);
		// Four refusal toasts came before, so a count of five means the registration reply has
		// been shown.
		waitFor(() -> ShadowToast.shownToastCount() == 5);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());

		signIn("13800138301", "abc301");
	}

	/**
	 * Reads the toast straight after the click, so it suits only refusals that are shown without a
	 * request.
	 */
	private static void submit(RegisterActivity register, String toast) {
		click(register, R.id.register_register_btn);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}
}
