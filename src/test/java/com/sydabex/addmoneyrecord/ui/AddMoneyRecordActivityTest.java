/*
 * Queries agent 9504's top-up records over a date range. A range starting on the 13th gives the
 * no-records toast, and moving the start to the 1st opens the list screen. The list shows 10 rows,
 * loads 2 more on scrolling to the end, and on the next scroll reports no more data.
 */
package com.sydabex.addmoneyrecord.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.sydabex.AppTestBase;
import com.sydabex.R;
import com.sydabex.addmoneyrecord.service.AddMoneyRecordHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AddMoneyRecordActivityTest extends AppTestBase {

	@Test
	public void recordsOfTheRangeArePagedOnScrollingToTheEnd() {
		// The helper is reached through getInstance, so its page counter is set back to 0 before
		// the query that pages from it.
		AddMoneyRecordHelper.getInstance().setCurrentPage(0);
		signIn("9504", "123456");
		AddMoneyRecordActivity query = Robolectric.buildActivity(AddMoneyRecordActivity.class).setup().get();
		type(query, R.id.AddMoneyRecord_beginTime_eidtText, "2024-05-13 00:00:00");
		type(query, R.id.AddMoneyRecord_endTime_eidtText, "2024-05-31 23:59:59");
		click(query, R.id.AddMoneyRecord_check_button);
		waitFor(() -> "暂无记录！".equals(ShadowToast.getTextOfLatestToast()));

		type(query, R.id.AddMoneyRecord_beginTime_eidtText, "2024-05-01 00:00:00");
		click(query, R.id.AddMoneyRecord_check_button);
		waitFor(() -> shadowOf(query).peekNextStartedActivity() != null);
		AddMoneyRecordListActivity list = Robolectric
				.buildActivity(AddMoneyRecordListActivity.class, shadowOf(query).getNextStartedActivity()).setup().get();
		ListView view = list.getListView();
		waitFor(() -> view.getAdapter() != null);
		assertEquals(10, view.getCount());

		scrollToEnd(list);
		waitFor(() -> view.getCount() == 12);
		scrollToEnd(list);
		waitFor(() -> "已无更多数据..".equals(ShadowToast.getTextOfLatestToast()));
		// The count is still 12 after the second scroll, so that scroll added no rows.
		assertEquals(12, view.getCount());
	}
}
