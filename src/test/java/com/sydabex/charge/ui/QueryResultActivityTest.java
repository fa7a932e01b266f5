/*
 * Checks that the lookup result screen, opened with a pending message and an order id, keeps
 * asking for that lookup and then replaces its text with the number's holder, balance, region,
 * brand and state, one labelled line each.
 */
package com.sydabex.charge.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.sydabex.AppTestBase;
import com.sydabex.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class QueryResultActivityTest extends AppTestBase {

	@Test
	public void pollsTheLookupAndShowsTheFinalNumberData() {
		signIn("8401", "123456");
		// lookup 900001 of 13812340004 was started elsewhere (the stand-in's data)
		Intent intent = new Intent(context(), QueryResultActivity.class).putExtra("result", "正在查询13812340004").putExtra("orderId", "900001");
		QueryResultActivity screen = Robolectric.buildActivity(QueryResultActivity.class, intent).setup().get();
		TextView text = screen.findViewById(R.id.QeuryResultList_showResult_TextView);

		// The reply arrives asynchronously, so the test waits for the holder's name before it
		// compares the whole text, which need not hold any final data until then.
		waitFor(() -> text.getText().toString().contains("李四"));
		assertEquals("姓    名：李四\n余    额：5.00\n所属地：广东深圳\n品    牌：神州行\n状    态：正常\n", text.getText().toString());
	}
}
