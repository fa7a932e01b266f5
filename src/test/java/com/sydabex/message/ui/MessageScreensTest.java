/*
 * Checks leaving a message and searching the history. MessageSendActivity rejects blank text and
 * reports a successful submit in a dialog. MessageShowActivity validates the time range and
 * content filter and hands the matching rows to MessageListActivity, and that list loads further
 * pages as it is scrolled to its end. The query helper clicks search and reads the rows from the
 * started intent's result extra, leaving the intent queued so a test can then open the list screen
 * with it.
 */
package com.sydabex.message.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;

import com.sydabex.AppTestBase;
import com.sydabex.R;
import com.sydabex.message.service.MessageInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class MessageScreensTest extends AppTestBase {

	@Test
	public void leavesAMessageAndFindsItInTheHistory() {
		signIn("8701", "123456");
		MessageSendActivity send = Robolectric.buildActivity(MessageSendActivity.class).setup().get();
		// Text of spaces only is refused like empty text.
		type(send, R.id.Message_message_editText, "  ");
		click(send, R.id.Message_submit_Button);
		assertEquals("留言信息不能为空", ShadowToast.getTextOfLatestToast());

		// The nanosecond suffix makes the text unique, so the content search finds exactly this
		// message even when the history already holds others.
		String text = "请尽快开通宽带业务" + System.nanoTime();
		type(send, R.id.Message_message_editText, text);
		click(send, R.id.Message_submit_Button);
		// A ProgressDialog is also an AlertDialog, so it is excluded to reach the reply dialog.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		assertEquals("留言提交成功", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

		click(send, R.id.Message_showMessage_Button);
		MessageShowActivity show = Robolectric.buildActivity(MessageShowActivity.class, shadowOf(send).getNextStartedActivity()).setup().get();
		type(show, R.id.ShowMessage_findContent_eidtText, text);
		List<MessageInfo> found = query(show);
		assertEquals(1, found.size());
		assertEquals(text, found.get(0).getContent());
		assertEquals("留言代理", found.get(0).getPerson());
	}

	@Test
	public void historyFiltersByTimeAndContentAndPagesOnScroll() {
		signIn("8701", "123456");
		MessageShowActivity show = Robolectric.buildActivity(MessageShowActivity.class).setup().get();
		// A date without a time of day is refused as a bad start time.
		type(show, R.id.ShowMessage_beginTime_eidtText, "2016-03-01");
		click(show, R.id.ShowMessage_check_button);
		assertEquals("开始时间格式不正确", ShadowToast.getTextOfLatestToast());

		type(show, R.id.ShowMessage_beginTime_eidtText, "2016-03-01 00:00:00");
		type(show, R.id.ShowMessage_endTime_eidtText, "2016-03-31 23:59:59");
		type(show, R.id.ShowMessage_findContent_eidtText, "没有这样的留言");
		click(show, R.id.ShowMessage_check_button);
		waitFor(() -> "暂无记录！".equals(ShadowToast.getTextOfLatestToast()));

		type(show, R.id.ShowMessage_findContent_eidtText, "话费");
		List<MessageInfo> first = query(show);
		// The first page holds 10 of the 12 matching messages, newest first, so the twelfth leads.
		assertEquals(10, first.size());
		assertEquals("第12次咨询话费到账时间", first.get(0).getContent());

		MessageListActivity list = Robolectric.buildActivity(MessageListActivity.class, shadowOf(show).getNextStartedActivity()).setup().get();
		waitFor(() -> list.getListAdapter() != null);
		// Scrolling to the end loads the next page, which adds the remaining 2 messages for 12 in
		// all.
		scrollToEnd(list);
		waitFor(() -> list.getListAdapter().getCount() == 12);
		assertEquals("第1次咨询话费到账时间", ((MessageInfo) list.getListAdapter().getItem(11)).getContent());
		scrollToEnd(list);
		// A further scroll loads nothing more, shows the no-more-data toast and leaves the count
		// at 12.
		waitFor(() -> "已无更多数据..".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(12, list.getListAdapter().getCount());
		// Back resets the paging, so the next query starts again at the first page
		back(list);
		assertEquals("第12次咨询话费到账时间", query(show).get(0).getContent());

		// a list that came with no messages stays still when scrolled
		MessageListActivity none = Robolectric.buildActivity(MessageListActivity.class, new Intent().putExtra("result", new ArrayList<MessageInfo>())).setup().get();
		// Waits until the list's dialog is hidden, so the scroll meets an idle, empty list.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		scrollToEnd(none);
		back(none);
	}

	/** Clicks the query button and returns the rows handed to the list screen. */
	@SuppressWarnings("unchecked")
	private static List<MessageInfo> query(MessageShowActivity show) {
		click(show, R.id.ShowMessage_check_button);
		// The intent is peeked, not taken, so historyFiltersByTimeAndContentAndPagesOnScroll can
		// still open the list screen with getNextStartedActivity afterwards.
		waitFor(() -> shadowOf(show).peekNextStartedActivity() != null);
		Intent next = shadowOf(show).peekNextStartedActivity();
		assertTrue(next.getComponent().getClassName().endsWith("MessageListActivity"));
		return (List<MessageInfo>) next.getSerializableExtra("result");
	}
}
