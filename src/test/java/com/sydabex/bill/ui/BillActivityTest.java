/*
 * Checks today's ledger for agent 9505. Eleven credits of 1 to 11 and one 2.50 debit are added to
 * the stub, and the bill query opens a list of the first 10 lines. Scrolling loads the last 2, and
 * a list started with an empty result can be scrolled without loading anything.
 */
package com.sydabex.bill.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sydabex.AppTestBase;
import com.sydabex.R;
import com.sydabex.gateway.system.AccountInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.ArrayList;

import gatewaystub.GatewayStub;

public class BillActivityTest extends AppTestBase {

	@Test
	public void todaysLedgerLinesArePaged() {
		// The helper is reached through getInstance, so its page counter is reset before the query
		// that pages from it.
		BillHelper.getInstance().setCurrentPage(0);
		GatewayStub.Agent agent = stub.agent("9505");
		for (int i = 1; i <= 11; i++)
			stub.changeBalance(agent, new BigDecimal(i), "入账" + i);
		stub.changeBalance(agent, new BigDecimal("-2.50"), "话费支出");
		signIn("9505", "123456");
		BillActivity query = Robolectric.buildActivity(BillActivity.class).setup().get();
		click(query, R.id.Account_check_button);
		waitFor(() -> shadowOf(query).peekNextStartedActivity() != null);
		BillListActivity list = Robolectric.buildActivity(BillListActivity.class, shadowOf(query).getNextStartedActivity()).setup().get();
		ListView view = list.getListView();
		waitFor(() -> view.getAdapter() != null);
		assertEquals(10, view.getCount());
		// Each row reads content, income and expense. The first credit of 1 shows 1.00 as income
		// and 0.00 as expense.
		assertEquals("入账1 1.00 0.00", row(view.getChildAt(0)));

		scrollToEnd(list);
		waitFor(() -> view.getCount() == 12);
		scrollToEnd(list);
		waitFor(() -> "已无更多数据..".equals(ShadowToast.getTextOfLatestToast()));
		// The debit was added last, so it ends the list, with 2.50 in the expense column and 0.00
		// as income.
		assertEquals("话费支出 0.00 2.50", row(view.getChildAt(view.getChildCount() - 1)));

		// a list that came with no lines stays still when scrolled
		BillListActivity none = Robolectric.buildActivity(BillListActivity.class, new Intent().putExtra("result", new ArrayList<AccountInfo>())).setup().get();
		// Scrolling waits until the latest dialog is no longer showing.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		scrollToEnd(none);
	}

	private static String row(View row) {
		return text(row, R.id.account_content_id) + " " + text(row, R.id.account_money_id) + " " + text(row, R.id.account_expenses_id);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
