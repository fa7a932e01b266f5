/*
 * Pays an electricity bill from the agent's balance. The item list loads three products, and the
 * second opens the submit form for that product. The form rejects each empty field in turn with a
 * toast and opens no dialog. With every field filled, a confirmation dialog shows the amount, and
 * confirming it charges the balance and appends one order row, both read back from the gateway
 * stub.
 */
package com.sydabex.livehelp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.sydabex.AppTestBase;
import com.sydabex.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import gatewaystub.GatewayStub;

public class LiveHelpSubmitActivityTest extends AppTestBase {
	static final String AGENT = "8661";

	@Test
	public void payAProductFromTheBalance() {
		signIn(AGENT, "123456");
		LiveHelpItemActivity items = Robolectric.buildActivity(LiveHelpItemActivity.class).setup().get();
		ListView lv = items.getListView();
		// The product list arrives asynchronously, so the test waits for all three rows before it
		// creates their views.
		waitFor(() -> lv.getAdapter().getCount() == 3);
		shadowOf(lv).populateItems();
		assertEquals("电费", ((TextView) lv.getChildAt(1).findViewById(R.id.livehelp_itemsel_item_name)).getText().toString());
		shadowOf(lv).performItemClick(1);
		LiveHelpSubmitActivity form = Robolectric.buildActivity(LiveHelpSubmitActivity.class, shadowOf(items).getNextStartedActivity())
				.setup().get();
		assertEquals("电费", ((TextView) form.findViewById(R.id.livehelp_submit_tv_productName)).getText().toString());

		int[] fields = { R.id.livehelp_submit_et_account, R.id.livehelp_submit_et_money, R.id.livehelp_submit_et_telephone };
		String[] values = { "0101-2233", "56.50", "13800001111" };
		String[] toasts = { "帐号不能为空", "金额不能为空", "联系电话 不能为空" };
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		// Each pass clicks submit while the current field is still empty, checks its toast and
		// then fills that field. Pass 0 sees the account toast with all three fields empty, and
		// the last pass leaves every field filled.
		for (int i = 0; i < fields.length; i++) {
			click(form, R.id.livehelp_submit_btn_submit);
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			type(form, fields[i], values[i]);
		}
		// Failed validation never opened a dialog, so the latest dialog is still the one from
		// before the loop.
		assertEquals(shown, ShadowAlertDialog.getLatestAlertDialog());

		GatewayStub.Agent agent = stub.agent(AGENT);
		BigDecimal before = agent.balance;
		int orders = stub.rows("order").size();
		click(form, R.id.livehelp_submit_btn_submit);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(confirm).getMessage().toString().contains("金        额:56.50"));
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The reply arrives asynchronously as a toast beginning with the shared prefix of success
		// and failure; the next assertion then requires success and shows the toast if it failed.
		waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("操作"));
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("操作成功"));
		assertEquals(before.subtract(new BigDecimal("56.50")), agent.balance);
		List<String[]> all = stub.rows("order");
		assertEquals(orders + 1, all.size());
		// The columns are compared as the gateway stub stores them, with 57 in two places, while
		// the balance itself fell by exactly 56.50.
		assertEquals("[8661, 话费, 电费, 0101-2233, 1, 57, 57, 成功]", Arrays.toString(Arrays.copyOf(all.get(orders), 8)));
	}
}
