/*
 * Walks the notice screens end to end after signing in as 8701. A query over 2017 gets the
 * empty-result toast. A query over May 2016 starts the list screen, which shows two notices in the
 * asserted order. Clicking the first notice opens a detail screen, whose title and content are
 * checked. Each next screen is built by hand from the Intent the previous one started, since
 * Robolectric only records started activities and does not launch them.
 */
package com.sydabex.notice.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sydabex.AppTestBase;
import com.sydabex.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class NoticeScreensTest extends AppTestBase {

	@Test
	public void listsNoticesInRangeAndOpensOne() {
		signIn("8701", "123456");
		NoticeActivity query = Robolectric.buildActivity(NoticeActivity.class).setup().get();
		type(query, R.id.Notice_beginTime_eidtText, "2017-01-01 00:00:00");
		type(query, R.id.Notice_endTime_eidtText, "2017-12-31 23:59:59");
		click(query, R.id.Notice_submit_button);
		waitFor(() -> "暂无记录！".equals(ShadowToast.getTextOfLatestToast()));

		type(query, R.id.Notice_beginTime_eidtText, "2016-05-01 00:00:00");
		type(query, R.id.Notice_endTime_eidtText, "2016-05-31 23:59:59");
		click(query, R.id.Notice_submit_button);
		// This wait relies on the empty 2017 query having started no activity; otherwise peek
		// would see that earlier Intent first.
		waitFor(() -> shadowOf(query).peekNextStartedActivity() != null);
		Intent next = shadowOf(query).getNextStartedActivity();
		assertEquals(NoticeListActivity.class.getName(), next.getComponent().getClassName());

		NoticeListActivity list = Robolectric.buildActivity(NoticeListActivity.class, next).setup().get();
		// The adapter is set only once the notices have arrived, so rows are read after it becomes
		// non-null.
		waitFor(() -> list.getListAdapter() != null);
		ListView lv = list.getListView();
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("系统维护通知", text(lv.getChildAt(0), R.id.txtTitle));
		assertEquals("2016-05-20 09:30:00", text(lv.getChildAt(0), R.id.txtTime));
		assertEquals("五一期间充值业务调整", text(lv.getChildAt(1), R.id.txtTitle));

		// Clicking row 0 makes the list record the Intent for the detail screen, which is then
		// built from it.
		shadowOf(lv).performItemClick(0);
		NoticeDetailActivity detail = Robolectric.buildActivity(NoticeDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		// The detail text is filled after a request, so the title is waited on before the content
		// is read.
		waitFor(() -> "系统维护通知".equals(text(detail.getWindow().getDecorView(), R.id.NoticeDetail_title_TextView)));
		assertEquals("本周六凌晨二点至四点系统维护，暂停充值业务。", text(detail.getWindow().getDecorView(), R.id.NoticeDetail_content_TextView));
	}

	/**
	 * A missing id gives a NullPointerException, and a view that is not a TextView gives a
	 * ClassCastException.
	 */
	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
