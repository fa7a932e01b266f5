/*
 * Checks the recharge-record query for agent 8403. Today's top-up is found by its number with the
 * default range. Records from 2020 come ten to a page, with two more loaded by scrolling. The
 * within-three-months period finds none, and malformed or reversed dates are refused with toasts.
 * showList queries and builds the list screen from the started intent, and row renders one adapter
 * row to read a field.
 */
package com.sydabex.charge.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import com.sydabex.R;
import com.sydabex.charge.service.RechargeRecord;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

public class ChargeRecordActivityTest extends ChargeScreens {

	@Test
	public void recordsAreFilteredAndPaged() {
		topUp(openCharge("8403"), "13912340003", "25");
		ChargeRecordActivity records = Robolectric.buildActivity(ChargeRecordActivity.class).setup().get();
		// today's top-up (the screen's default range and period), by its number
		ListViewActivity today = showList(records, "13912340003");
		assertEquals(1, today.getListAdapter().getCount());
		assertEquals("25.00 充值成功", row(today, 0, R.id.id_charge_money) + " " + row(today, 0, R.id.id_state_content));
		back(today);

		// the old ones, every number type: ten a page, the next page on scrolling to the end
		type(records, R.id.ChargeRecord_beginTime_editText, "2020-01-01 00:00:00");
		type(records, R.id.ChargeRecord_endTime_editText, "2020-12-31 23:59:59");
		((Spinner) records.findViewById(R.id.ChargeRecord_chargeNumberType_spinner)).setSelection(2);
		records.findViewById(R.id.charge_record_without_three_months_id).performClick();
		ListViewActivity old = showList(records, "");
		assertEquals(10, old.getListAdapter().getCount());
		// Scrolling to position 9 reaches the last row of the first page. The looper is advanced
		// 100 ms per poll so the scroll runs and the next page arrives.
		old.getListView().smoothScrollToPosition(9);
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return old.getListAdapter().getCount() == 12;
		});
		// Row 11 is the twelfth and last record, and its item label carries its ordinal in
		// parentheses.
		assertEquals("(12) 13912340001 2020-03-01 09:00:00",
				row(old, 11, R.id.id_order_chargeItem) + " " + row(old, 11, R.id.id_phone_number) + " " + row(old, 11, R.id.id_submit_time));
		back(old);

		records.findViewById(R.id.charge_record_within_three_months_id).performClick();
		// The same 2020 range under the within-three-months period gives the no-records toast.
		click(records, R.id.ChargeRecord_check_button);
		waitFor(() -> "暂无记录".equals(ShadowToast.getTextOfLatestToast()));

		// A date without its time fails the format check, and a begin later than the end fails the
		// order check.
		type(records, R.id.ChargeRecord_beginTime_editText, "2020-03-01");
		click(records, R.id.ChargeRecord_check_button);
		assertEquals("开始时间格式不正确", ShadowToast.getTextOfLatestToast());
		type(records, R.id.ChargeRecord_beginTime_editText, "2020-12-31 00:00:00");
		type(records, R.id.ChargeRecord_endTime_editText, "2020-01-01 00:00:00");
		click(records, R.id.ChargeRecord_check_button);
		assertEquals("开始时间需要早于结束时间", ShadowToast.getTextOfLatestToast());

		// a list that came with no records stays still when scrolled
		ListViewActivity none = Robolectric.buildActivity(ListViewActivity.class, new Intent().putExtra("result", new ArrayList<RechargeRecord>())).setup().get();
		// The empty list shows the no-more-data toast on opening, and scrolling it afterwards must
		// not fail.
		waitFor(() -> "已无更多数据..".equals(ShadowToast.getTextOfLatestToast()));
		scrollToEnd(none);
		back(none);
	}

	/** Queries with that number and opens the list the screen asks for. */
	private static ListViewActivity showList(ChargeRecordActivity records, String number) {
		type(records, R.id.ChargeRecord_phoneNumber_editText, number);
		click(records, R.id.ChargeRecord_check_button);
		waitFor(() -> shadowOf(records).peekNextStartedActivity() != null);
		Intent intent = shadowOf(records).getNextStartedActivity();
		ListViewActivity screen = Robolectric.buildActivity(ListViewActivity.class, intent).setup().get();
		waitFor(() -> screen.getListAdapter() != null);
		return screen;
	}

	private static String row(ListViewActivity screen, int position, int id) {
		// getView with a null convertView builds the row fresh, so fields can be read for
		// positions not currently on screen.
		return ((TextView) screen.getListAdapter().getView(position, null, screen.getListView()).findViewById(id)).getText().toString();
	}
}
