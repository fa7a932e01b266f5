/*
 * Checks the order query screen against 9504's orders for May 2024. With the spinner's default
 * type, the list shows accounts player01 and player02. After the second spinner entry is picked,
 * it shows only 13800138000. The second test opens an empty order list and scrolls it, then loads
 * a real list, cuts the network and scrolls to the end. It expects the failed page to add no rows
 * and to raise a failure toast. The accounts helper makes one query round trip, so it can be
 * called repeatedly on the same query screen.
 */
package com.sydabex.orders.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sydabex.AppTestBase;
import com.sydabex.R;
import com.sydabex.orders.service.OrderInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

public class OrderQueryActivityTest extends AppTestBase {

	@Test
	public void ordersOfTheTypeInTheRangeAreListed() {
		signIn("9504", "123456");
		OrderQueryActivity query = Robolectric.buildActivity(OrderQueryActivity.class).setup().get();
		type(query, R.id.OrderQuery_beginTime_eidtText, "2024-05-01 00:00:00");
		type(query, R.id.OrderQuery_endTime_eidtText, "2024-05-31 23:59:59");
		// The string joins the visible rows' accounts with single spaces, in list order.
		assertEquals("player01 player02", accounts(query));

		((Spinner) query.findViewById(R.id.OrderQuery_proType_spinner)).setSelection(1);
		// Spinner selection callbacks run from the main looper, so idling it makes the next query
		// use the new type.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("13800138000", accounts(query));
	}

	@Test
	public void aPageLostToTheNetworkAddsNoRowsAndSaysSo() {
		// a list that came with no orders stays still when scrolled
		OrderListActivity empty = Robolectric.buildActivity(OrderListActivity.class, new Intent().putExtra("result", new ArrayList<OrderInfo>())).setup().get();
		// Waits until the latest dialog, shown while the list loads, has been dismissed before
		// scrolling.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		scrollToEnd(empty);
		back(empty);

		signIn("9504", "123456");
		OrderQueryActivity query = Robolectric.buildActivity(OrderQueryActivity.class).setup().get();
		type(query, R.id.OrderQuery_beginTime_eidtText, "2024-05-01 00:00:00");
		type(query, R.id.OrderQuery_endTime_eidtText, "2024-05-31 23:59:59");
		click(query, R.id.OrderQuery_query_btn);
		waitFor(() -> shadowOf(query).peekNextStartedActivity() != null);
		OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class, shadowOf(query).getNextStartedActivity()).setup().get();
		waitFor(() -> list.getListAdapter() != null);
		// The network is cut only after the first page is in, so only the next page request fails.
		network(false);
		scrollToEnd(list);
		// The page progress bar going to GONE marks the end of the failed page load; the count and
		// toast are read only then.
		waitFor(() -> list.findViewById(R.id.page_progessbar).getVisibility() == View.GONE);
		// Still the two rows of the first page, so the failed page appended nothing.
		assertEquals(2, list.getListAdapter().getCount());
		assertEquals("由于网络原因，获取游戏列表失败，请稍后重试...", ShadowToast.getTextOfLatestToast());
		back(list);
	}

	/** Queries, reads the accounts of the listed orders, and goes back. */
	private static String accounts(OrderQueryActivity query) {
		click(query, R.id.OrderQuery_query_btn);
		waitFor(() -> shadowOf(query).peekNextStartedActivity() != null);
		OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class, shadowOf(query).getNextStartedActivity()).setup().get();
		ListView view = list.getListView();
		// The adapter is set once the orders arrive; before that there are no rows to read.
		waitFor(() -> view.getAdapter() != null);
		StringBuilder sb = new StringBuilder();
		// Only child views are read, so this counts laid-out rows, not the adapter's count.
		for (int i = 0; i < view.getChildCount(); i++)
			sb.append(i == 0 ? "" : " ").append(((TextView) view.getChildAt(i).findViewById(R.id.orderListItem_id_account)).getText());
		back(list);
		return sb.toString();
	}
}
