/*
 * Checks that the query menu grid, opened after signing in as 9504, holds one cell per record
 * screen. It then checks that clicking each cell in turn starts that screen, and that the screen,
 * built from the started intent, does not finish itself.
 */
package com.sydabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.sydabex.addmoneyrecord.ui.AddMoneyRecordActivity;
import com.sydabex.bill.ui.BillActivity;
import com.sydabex.charge.ui.ChargeRecordActivity;
import com.sydabex.orders.ui.OrderQueryActivity;
import com.sydabex.settings.changepwd.ChangePwdActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class QueryMainActivityTest extends AppTestBase {

	@Test
	public void eachCellOpensItsRecordScreen() {
		signIn("9504", "123456");
		QueryMainActivity main = Robolectric.buildActivity(QueryMainActivity.class).setup().get();
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		Class<?>[] screens = { ChargeRecordActivity.class, AddMoneyRecordActivity.class, BillActivity.class, OrderQueryActivity.class,
				ChangePwdActivity.class };
		// Because the cell count must equal the array length, the grid is tied to exactly these
		// five screens in this order, so adding or moving a cell means updating the array.
		assertEquals(screens.length, grid.getCount());
		for (int i = 0; i < screens.length; i++) {
			grid.performItemClick(grid.getChildAt(i), i, i);
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			assertFalse(Robolectric.buildActivity(screens[i].asSubclass(Activity.class), next).setup().get().isFinishing());
		}
	}
}
