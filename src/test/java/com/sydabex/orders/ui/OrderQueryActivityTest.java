package com.sydabex.orders.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sydabex.AppTestBase;
import com.sydabex.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class OrderQueryActivityTest extends AppTestBase {

	@Test
	public void ordersOfTheTypeInTheRangeAreListed() {
		signIn("9504", "123456");
		OrderQueryActivity query = Robolectric.buildActivity(OrderQueryActivity.class).setup().get();
		type(query, R.id.OrderQuery_beginTime_eidtText, "2024-05-01 00:00:00");
		type(query, R.id.OrderQuery_endTime_eidtText, "2024-05-31 23:59:59");
		assertEquals("player01 player02", accounts(query));

		((Spinner) query.findViewById(R.id.OrderQuery_proType_spinner)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("13800138000", accounts(query));
	}

	/** Queries, reads the accounts of the listed orders, and goes back. */
	private static String accounts(OrderQueryActivity query) {
		click(query, R.id.OrderQuery_query_btn);
		waitFor(() -> shadowOf(query).peekNextStartedActivity() != null);
		OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class, shadowOf(query).getNextStartedActivity()).setup().get();
		ListView view = list.getListView();
		waitFor(() -> view.getAdapter() != null);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < view.getChildCount(); i++)
			sb.append(i == 0 ? "" : " ").append(((TextView) view.getChildAt(i).findViewById(R.id.orderListItem_id_account)).getText());
		list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		return sb.toString();
	}
}
