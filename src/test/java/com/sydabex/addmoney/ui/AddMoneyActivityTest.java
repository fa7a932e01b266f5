/*
 * Drives the top-up application screen for agent 9504. The bank list loads into the spinner, and
 * confirming with no amount opens no dialog. A confirmed amount of 200 adds one unpaid application
 * row to the stub's prepaid rows and leaves the agent's balance unchanged.
 */
package com.sydabex.addmoney.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.Spinner;

import com.sydabex.AppTestBase;
import com.sydabex.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.util.List;

public class AddMoneyActivityTest extends AppTestBase {

	@Test
	public void banksFillTheSpinnerAndConfirmSendsAnUnpaidApplication() {
		signIn("9504", "123456");
		AddMoneyActivity a = Robolectric.buildActivity(AddMoneyActivity.class).setup().get();
		Spinner banks = (Spinner) a.findViewById(R.id.AddMoney_Bank_spinner);
		waitFor(() -> banks.getAdapter() != null);
		assertEquals(3, banks.getCount());
		assertEquals("中国工商银行", banks.getSelectedItem());

		Dialog before = ShadowDialog.getLatestDialog();
		click(a, R.id.AddMoney_confirm_button);
		// The latest dialog is the same object before and after, which shows that the click with
		// no amount typed opened nothing.
		assertSame(before, ShadowDialog.getLatestDialog());

		BigDecimal balance = stub.agent("9504").balance;
		List<String[]> applications = stub.rows("prepaid");
		// The row count before the submit is the index of the first row the submit adds, which is
		// why applications.get(count) reads the new application below.
		int count = applications.size();
		type(a, R.id.AddMOney_Money_eidtText, "200");
		click(a, R.id.AddMoney_confirm_button);
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("您确认要为中国工商银行账户续费200元整？", shadowOf(confirm).getMessage());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The wait skips both the confirm dialog and any progress dialog, so the dialog read next
		// is the reply.
		waitFor(() -> ShadowDialog.getLatestDialog() != confirm && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		assertEquals("续费申请已提交：中国工商银行，200.00元，付款后到账", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
		String[] last = applications.get(count);
		assertEquals("9504 200.00 未付款", last[0] + " " + last[3] + " " + last[4]);
		assertEquals(balance, stub.agent("9504").balance);
	}
}
