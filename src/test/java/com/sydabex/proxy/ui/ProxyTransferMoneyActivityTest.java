/*
 * Exercises the transfer-to-sub-agent screen as 9501 against the balances the stub holds. A lookup
 * of 9502 fills its name and balance, and a transfer of 30 moves exactly 30 from 9501 to 9502. The
 * second test walks the empty-field toasts in form order. It then checks that a wrong pay
 * password, an amount above the balance and a target that is not a sub-agent each give a failure
 * reply and leave all three balances unchanged. transfer drives one confirm dialog and one reply
 * dialog per call and returns the reply text.
 */
package com.sydabex.proxy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.sydabex.AppTestBase;
import com.sydabex.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

public class ProxyTransferMoneyActivityTest extends AppTestBase {

	@Test
	public void lookupFillsTheSubAgentAndTransferMovesTheMoney() {
		ProxyTransferMoneyActivity a = open();
		type(a, R.id.proxytransfermoney_userid_editText, "9502");
		click(a, R.id.proxytransfermoney__queryuserleftmoney_button);
		// The lookup button is expected to be enabled again once the lookup reply has been
		// handled.
		waitFor(() -> a.findViewById(R.id.proxytransfermoney__queryuserleftmoney_button).isEnabled());
		assertEquals("下级商户甲", text(a, R.id.proxytransfermoney_username_editText));
		// BigDecimal equals is scale-sensitive, so the field must show the balance with the same
		// scale the stub stores; 30.00 does not equal 30.0.
		assertEquals(balance("9502"), new BigDecimal(text(a, R.id.proxytransfermoney_userleftmoney__editText)));

		BigDecimal parent = balance("9501"), sub = balance("9502");
		assertTrue(transfer(a, "9502", "30", "654321").startsWith("操作成功"));
		// Subtract keeps the larger scale: 100.00 minus 30 gives 70.00, which matches a stored
		// 70.00 but not 70.0.
		assertEquals(parent.subtract(new BigDecimal("30")), balance("9501"));
		assertEquals(sub.add(new BigDecimal("30")), balance("9502"));
	}

	@Test
	public void emptyFieldsAndRefusedTransfersMoveNothing() {
		ProxyTransferMoneyActivity a = open();
		// Each click stops at the first empty field, so the toasts come in form order: id, then
		// amount, then pay password.
		click(a, R.id.proxytransfermoney__queryuserleftmoney_button);
		assertEquals("请填写商户代码", ShadowToast.getTextOfLatestToast());
		click(a, R.id.proxytransfermoney_confirm_button);
		assertEquals("请填写转账商户代码", ShadowToast.getTextOfLatestToast());
		type(a, R.id.proxytransfermoney_userid_editText, "9502");
		click(a, R.id.proxytransfermoney_confirm_button);
		assertEquals("请填写转账金额", ShadowToast.getTextOfLatestToast());
		type(a, R.id.proxytransfermoney_transfermoney__editText, "30");
		click(a, R.id.proxytransfermoney_confirm_button);
		assertEquals("请填写支付密碼", ShadowToast.getTextOfLatestToast());

		type(a, R.id.proxytransfermoney_userid_editText, "9503");
		click(a, R.id.proxytransfermoney__queryuserleftmoney_button);
		waitFor(() -> a.findViewById(R.id.proxytransfermoney__queryuserleftmoney_button).isEnabled());
		// 9503 is an agent but not under 9501, so the lookup is refused with a toast instead of
		// filling the fields.
		assertEquals("操作失败，商户9503不是您的下级商户", ShadowToast.getTextOfLatestToast());

		// Balances are taken before the refused transfers, so the checks below show that none of
		// them moved money.
		BigDecimal parent = balance("9501"), sub = balance("9502"), other = balance("9503");
		assertEquals("操作失败，支付密码错误", transfer(a, "9502", "30", "000000"));
		// 99999 is taken to exceed 9501's balance; only the prefix is compared because the reply
		// carries more text.
		assertTrue(transfer(a, "9502", "99999", "654321").startsWith("操作失败，余额不足"));
		assertEquals("操作失败，商户9503不是您的下级商户", transfer(a, "9503", "30", "654321"));
		assertEquals(parent, balance("9501"));
		assertEquals(sub, balance("9502"));
		assertEquals(other, balance("9503"));
	}

	private ProxyTransferMoneyActivity open() {
		signIn("9501", "123456");
		ProxyTransferMoneyActivity a = Robolectric.buildActivity(ProxyTransferMoneyActivity.class).setup().get();
		// The balance label is filled after a request, and it holds more than the number, hence
		// contains.
		waitFor(() -> text(a, R.id.proxytransfermoney_leftMoney_textView).contains(balance("9501").toPlainString()));
		return a;
	}

	private static BigDecimal balance(String agent) {
		// Reads the stub's own record, not the screen, so the assertions check what the server
		// side holds.
		return stub.agent(agent).balance;
	}

	private static String text(ProxyTransferMoneyActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Fills the form, confirms, and returns the reply shown; its OK only closes it. */
	private static String transfer(ProxyTransferMoneyActivity a, String id, String money, String payPassword) {
		type(a, R.id.proxytransfermoney_userid_editText, id);
		type(a, R.id.proxytransfermoney_transfermoney__editText, money);
		type(a, R.id.proxytransfermoney_paypassword__editText, payPassword);
		click(a, R.id.proxytransfermoney_confirm_button);
		// The confirm dialog is expected right after the click, with the id and amount as typed.
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("您是否确定要给下级客户" + id + "转账" + money + "元？", shadowOf(confirm).getMessage());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The reply is recognised by three facts together. The latest dialog is no longer the
		// confirm, it is not the progress dialog of the request, and the confirm button is enabled
		// again.
		waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != confirm && !(d instanceof ProgressDialog) && a.findViewById(R.id.proxytransfermoney_confirm_button).isEnabled();
		});
		AlertDialog reply = (AlertDialog) ShadowDialog.getLatestDialog();
		String msg = shadowOf(reply).getMessage().toString();
		reply.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// OK only dismisses the reply; no further dialog opens, so the latest dialog is still this
		// one.
		assertSame(reply, ShadowDialog.getLatestDialog());
		return msg;
	}
}
