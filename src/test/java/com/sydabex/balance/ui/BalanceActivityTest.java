/*
 * Checks the balance screen against the charge screen for agent 8402. The balance starts at
 * 500.00, and a 50 top-up lowers the shown figure to 450.00. With the network off, the same text
 * view shows the connection-failure message.
 */
package com.sydabex.balance.ui;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.sydabex.R;
import com.sydabex.charge.ui.ChargeActivity;
import com.sydabex.charge.ui.ChargeScreens;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BalanceActivityTest extends ChargeScreens {

	@Test
	public void balanceReflectsTheTopUpsMade() {
		ChargeActivity charge = openCharge("8402");
		BalanceActivity balance = Robolectric.buildActivity(BalanceActivity.class).setup().get();
		TextView text = balance.findViewById(R.id.Balance_showBalance_textView);
		click(balance, R.id.Balance_confirmBalance_button);
		waitFor(() -> text.getText().length() > 0);
		assertEquals("您账户中的余额为：500.00", text.getText().toString());

		topUp(charge, "13812340005", "50");
		click(balance, R.id.Balance_confirmBalance_button);
		// The wait is for the old figure to disappear, not for any text, so the assert does not
		// read the stale 500.00.
		waitFor(() -> !text.getText().toString().endsWith("500.00"));
		assertEquals("您账户中的余额为：450.00", text.getText().toString());

		network(false);
		click(balance, R.id.Balance_confirmBalance_button);
		waitFor(() -> !text.getText().toString().endsWith("450.00"));
		assertEquals("网络连接失败,请检查！", text.getText().toString());
	}
}
