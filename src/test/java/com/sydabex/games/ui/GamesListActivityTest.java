/*
 * Walks a game top-up through the screens. The games list loads three rows with their pictures,
 * and a row opens GameChargeActivity, which validates account, confirmation and amount before it
 * starts GamesSubmitActivity. That screen charges the agent with a pay password. The gateway
 * stub's agent balance and order table are read before and after, to check what a refused charge
 * and an accepted charge each change. Finishing is checked along the chain: OK after success
 * closes the submit and charge screens but leaves the list and the tabs open.
 */
package com.sydabex.games.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import com.sydabex.AppTestBase;
import com.sydabex.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.sydabex.MainTabActivity;

import gatewaystub.GatewayStub;

public class GamesListActivityTest extends AppTestBase {
	static final String AGENT = "8661";

	@Test
	public void chargeAGameFromTheListWithThePayPassword() {
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, signIn(AGENT, "123456")).setup().get();
		GamesListActivity list = Robolectric.buildActivity(GamesListActivity.class).setup().get();
		// The list adapter is set only once the game list arrives, so the test polls for it before
		// counting rows.
		waitFor(() -> list.getListAdapter() != null);
		ListView lv = list.getListView();
		assertEquals(3, lv.getAdapter().getCount());
		// Creates the row views so getChildAt can reach each row's image.
		shadowOf(lv).populateItems();
		// each row's picture comes from the stand-in: a 32x32 PNG of the game's own colour
		Set<Integer> colours = new HashSet<Integer>();
		for (int i = 0; i < 3; i++) {
			ImageView image = (ImageView) lv.getChildAt(i).findViewById(R.id.game_image);
			// Pictures load after the rows, so each row is polled until its drawable is a
			// 32-pixel-wide bitmap; width returns 0 until then.
			waitFor(() -> width(image.getDrawable()) == 32);
			colours.add(((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(5, 5));
		}
		// Three distinct colours at pixel (5,5) show that each row got its own picture, not one
		// shared or misplaced image.
		assertEquals(3, colours.size());

		// the second game costs 0.10 a unit
		shadowOf(lv).performItemClick(1);
		GameChargeActivity form = Robolectric.buildActivity(GameChargeActivity.class, shadowOf(list).getNextStartedActivity())
				.setup().get();
		// Each toast pairs with the field values at the same index: empty account first, then
		// empty confirmation, then empty amount, and last a full row whose account and
		// confirmation differ.
		String[] toasts = { "账号不能为空", "确认账号不能为空", "充值数量不能为空", "账号与确认账号不一致，请您重新输入" };
		String[][] fields = { { "", "", "" }, { "player1", "", "" }, { "player1", "player1", "" }, { "player1", "player2", "30" } };
		for (int i = 0; i < toasts.length; i++) {
			fill(form, fields[i]);
			click(form, R.id.game_next_btn);
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
		}
		// None of the invalid inputs started the next screen.
		assertEquals(null, shadowOf(form).getNextStartedActivity());
		fill(form, new String[] { "player1", "player1", "30" });
		click(form, R.id.game_next_btn);
		Intent next = shadowOf(form).getNextStartedActivity();
		GamesSubmitActivity submit = Robolectric.buildActivity(GamesSubmitActivity.class, next).setup().get();
		assertEquals("龙城霸业元宝", ((android.widget.TextView) submit.findViewById(R.id.game_submit_name)).getText().toString());

		GatewayStub.Agent agent = stub.agent(AGENT);
		BigDecimal before = agent.balance;
		int orders = stub.rows("order").size();
		type(submit, R.id.game_submit_password, "000000");
		// A wrong pay password is refused: the dialog reports failure and the balance is
		// unchanged.
		AlertDialog refused = chargeAndWaitForReply(submit);
		assertTrue(message(refused).startsWith("操作失败"));
		assertEquals(before, agent.balance);
		// After a refusal, OK only closes the dialog, so the submit screen stays open for another
		// try.
		refused.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(submit.isFinishing());

		type(submit, R.id.game_submit_password, "661661");
		AlertDialog done = chargeAndWaitForReply(submit);
		assertTrue(message(done), message(done).startsWith("操作成功"));
		// 30 units at 0.10 a unit, so the agent is charged 3.00.
		assertEquals(before.subtract(new BigDecimal("3.00")), agent.balance);
		List<String[]> all = stub.rows("order");
		assertEquals(orders + 1, all.size());
		// The new order is the row appended after the count taken before the first charge; its
		// first eight columns are compared.
		assertEquals("[8661, 游戏, 龙城霸业元宝, player1, 30, 3, 3, 成功]", Arrays.toString(Arrays.copyOf(all.get(orders), 8)));
		// OK goes back to the games list
		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(submit.isFinishing());
		assertTrue(form.isFinishing());
		assertFalse(list.isFinishing());
		assertFalse(tabs.isFinishing());
	}

	/**
	 * Types the values in the order account, confirmation, amount.
	 */
	private static void fill(Activity form, String[] values) {
		type(form, R.id.game_account, values[0]);
		type(form, R.id.game_confirm_account, values[1]);
		type(form, R.id.game_charge_amount, values[2]);
	}

	private static int width(Drawable d) {
		// A null drawable, a non-bitmap drawable and a bitmap drawable without a bitmap all give
		// width 0, so the caller's wait keeps polling.
		Bitmap b = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
		return b == null ? 0 : b.getWidth();
	}

	/** Clicks the charge button and waits for the reply dialog (not the progress dialog, not the one before). */
	private static AlertDialog chargeAndWaitForReply(Activity submit) {
		// The dialog showing before the click is remembered so the wait cannot return it again, as
		// would happen on the second charge after a refusal.
		AlertDialog previous = ShadowAlertDialog.getLatestAlertDialog();
		click(submit, R.id.game_submit_btn);
		waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// ProgressDialog extends AlertDialog, so it has to be excluded explicitly, and the
			// reply dialog must actually be showing.
			return d != null && d != previous && !(d instanceof android.app.ProgressDialog) && d.isShowing();
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String message(AlertDialog d) {
		return shadowOf(d).getMessage().toString();
	}
}
