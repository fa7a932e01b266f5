package com.sydabex.charge.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;

import com.sydabex.AppTestBase;
import com.sydabex.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The charge screen as a user works it, for the top-up tests. */
public abstract class ChargeScreens extends AppTestBase {

	protected static ChargeActivity openCharge(String agent) {
		signIn(agent, "123456");
		ChargeActivity charge = Robolectric.buildActivity(ChargeActivity.class).setup().get();
		// a tap on the number field focuses it (Robolectric keeps the activity's focus in its shadow)
		View number = charge.findViewById(R.id.Charge_chargeNumber_editText);
		number.requestFocus();
		shadowOf(charge).setCurrentFocus(number);
		return charge;
	}

	/** Types number and amount, submits, confirms, and returns the reply the screen shows. */
	protected static String topUp(ChargeActivity charge, String number, String money) {
		type(charge, R.id.Charge_chargeNumber_editText, number);
		type(charge, R.id.Charge_Money_editText, money);
		click(charge, R.id.Charge_submit_Btn);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您是否确定要为:\n" + number + "客户\n充值:" + money + "元？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}
}
