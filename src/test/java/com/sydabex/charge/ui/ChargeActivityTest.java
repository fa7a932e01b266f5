/*
 * Exercises the charge screen for agent 8401. It covers number lookup with validation and
 * auto-query, top-ups from the balance including a refused one, online payment that opens an order
 * page, and the voice readout of typed digits and of the submit. openCharge and topUp from
 * ChargeScreens carry each flow, and the stub's agent, ledger and number data are read back to
 * confirm what each top-up changed.
 */
package com.sydabex.charge.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import com.sydabex.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import gatewaystub.GatewayStub;

public class ChargeActivityTest extends ChargeScreens {

	@Test
	public void numberQueryShowsTheNumbersData() {
		ChargeActivity charge = openCharge("8401");
		TextView result = charge.findViewById(R.id.QeuryResultList_showQueryResult_TextView);
		// digits only: the query's StringHelper.isNum throws on "-", "+" or "(" that a phone keyboard offers
		assertEquals(InputType.TYPE_CLASS_NUMBER, ((EditText) charge.findViewById(R.id.Charge_chargeNumber_editText)).getInputType());
		click(charge, R.id.Charge_query_Btn);
		assertEquals("请输入充值号码", ShadowToast.getTextOfLatestToast());
		// "139123" is too short, so the lookup gives the number-format toast instead of running.
		type(charge, R.id.Charge_chargeNumber_editText, "139123");
		click(charge, R.id.Charge_query_Btn);
		assertEquals("请输入正确的手机号码或固话号码", ShadowToast.getTextOfLatestToast());

		type(charge, R.id.Charge_chargeNumber_editText, "13912340001");
		click(charge, R.id.Charge_query_Btn);
		waitFor(() -> result.getText().toString().contains("张三"));
		assertEquals("姓    名：张三\n余    额：20.00\n所属地：广东广州\n品    牌：全球通\n状    态：正常\n", result.getText().toString());

		// Once the auto-query checkbox is ticked, typing a full number alone brings up its details
		// with no query click.
		charge.findViewById(R.id.isAutoQueryTelephoneInfo_checkBox).performClick();
		type(charge, R.id.Charge_chargeNumber_editText, "18612340007");
		waitFor(() -> result.getText().toString().contains("未登记"));
		assertEquals("姓    名：未登记\n余    额：0.00\n所属地：广东广州\n品    牌：沃4G\n状    态：正常\n", result.getText().toString());
	}

	@Test
	public void topUpFromBalanceTakesTheAmountOrIsRefused() {
		ChargeActivity charge = openCharge("8401");
		// Ten digits are refused at submit with the same format toast, before the amount is
		// checked.
		type(charge, R.id.Charge_chargeNumber_editText, "1391234000");
		click(charge, R.id.Charge_submit_Btn);
		assertEquals("请输入正确的手机号码或固话号码", ShadowToast.getTextOfLatestToast());
		type(charge, R.id.Charge_chargeNumber_editText, "13912340002");
		click(charge, R.id.Charge_submit_Btn);
		assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());

		String reply = topUp(charge, "13912340002", "30");
		// Taking 30 leaves 70.00, so the balance was 100.00 before. Only the start and end of the
		// reply are pinned.
		assertTrue(reply, reply.startsWith("充值成功：号码13912340002，金额30.00元") && reply.endsWith("账户余额70.00元"));
		assertEquals("", ((EditText) charge.findViewById(R.id.Charge_chargeNumber_editText)).getText().toString());
		assertEquals("", ((EditText) charge.findViewById(R.id.Charge_Money_editText)).getText().toString());
		List<GatewayStub.Ledger> bill = stub.ledger("8401");
		assertEquals(new BigDecimal("30.00"), bill.get(bill.size() - 1).out);

		// 80 is more than the 70.00 left, so the top-up is refused, the balance stays 70.00 and
		// the ledger gains no line.
		reply = topUp(charge, "13912340002", "80");
		assertEquals("余额不足，充值失败：当前余额70.00元", reply);
		assertEquals(new BigDecimal("70.00"), stub.agent("8401").balance);
		assertEquals(bill.size(), stub.ledger("8401").size());

		// the number's balance has grown by the top-up
		TextView result = charge.findViewById(R.id.QeuryResultList_showQueryResult_TextView);
		type(charge, R.id.Charge_chargeNumber_editText, "13912340002");
		click(charge, R.id.Charge_query_Btn);
		waitFor(() -> result.getText().toString().contains("余    额：30.00"));
	}

	@Test
	public void onlinePaymentOpensTheUnpaidOrdersPage() throws Exception {
		ChargeActivity charge = openCharge("8401");
		BigDecimal balance = stub.agent("8401").balance;
		// Clicking radioButton2 sends the submit down the online-order path checked below.
		charge.findViewById(R.id.radioButton2).performClick();

		String reply = topUp(charge, "18612340006", "50");
		assertTrue(reply, reply.startsWith("订单已生成，请在线支付"));
		Intent view = shadowOf(charge).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The page behind the VIEW intent's URL is read whole, since the \\A delimiter makes
		// next() return the entire stream, and must show the order as unpaid.
		try (java.util.Scanner page = new java.util.Scanner(new java.net.URL(view.getDataString()).openStream(), "UTF-8")) {
			assertTrue(page.useDelimiter("\\A").next().contains("订单状态：未支付"));
		}
		// The balance is unchanged, so the online order did not draw on the agent's balance.
		assertEquals(balance, stub.agent("8401").balance);
	}

	@Test
	public void voiceReadsEachTypedDigitAndTheNumberAndAmountOnSubmit() {
		int[] clips = { R.raw.wav0, R.raw.wav1, R.raw.wav2, R.raw.wav3, R.raw.wav4, R.raw.wav5, R.raw.wav6, R.raw.wav7, R.raw.wav8,
				R.raw.wav9, R.raw.jiaofeihaoma, R.raw.jiaofeijine, R.raw.yuan, R.raw.zheng };
		for (int clip : clips) // the clips' media info, as the host's player would read it
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + context().getPackageName() + "/" + clip),
					new ShadowMediaPlayer.MediaInfo(100, 0));
		List<ShadowMediaPlayer> players = Collections.synchronizedList(new ArrayList<ShadowMediaPlayer>());
		// Each created player is recorded in creation order, and the list is synchronized so the
		// waits below can read it while players are added.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		signIn("8401", "123456");
		ActivityController<ChargeActivity> screen = Robolectric.buildActivity(ChargeActivity.class).setup();
		ChargeActivity charge = screen.get();
		// These ten digits are typed before the voice checkbox is ticked, so they play nothing;
		// only the appends after it are read aloud.
		type(charge, R.id.Charge_chargeNumber_editText, "1391234000");
		charge.findViewById(R.id.isMediaPlayer_checkBox).performClick();

		((EditText) charge.findViewById(R.id.Charge_chargeNumber_editText)).append("1");
		((EditText) charge.findViewById(R.id.Charge_Money_editText)).append("5");
		((EditText) charge.findViewById(R.id.Charge_Money_editText)).append("5"); // a repeated digit plays again
		click(charge, R.id.Charge_submit_Btn);
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// 3 clips come from the appended digits. The submit adds 17: the number label, 11
			// digits, the amount label, two 5s, yuan and zheng. The looper is advanced 100 ms per
			// poll so queued clips get played.
			return players.size() == 3 + 17;
		});

		List<Integer> played = new ArrayList<Integer>();
		for (ShadowMediaPlayer p : players)
			played.add(p.getSourceResId());
		List<Integer> expected = new ArrayList<Integer>(List.of(R.raw.wav1, R.raw.wav5, R.raw.wav5, R.raw.jiaofeihaoma));
		for (char c : "13912340001".toCharArray())
			expected.add(clips[c - '0']);
		expected.addAll(List.of(R.raw.jiaofeijine, R.raw.wav5, R.raw.wav5, R.raw.yuan, R.raw.zheng));
		assertEquals(expected, played);
		// Dismisses the confirmation with its negative button before the second submit.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		// closing the screen during a readout stops it and lets its player go
		shadowOf(Looper.getMainLooper()).idle();
		click(charge, R.id.Charge_submit_Btn);
		// Index 20 is the first player of the second readout; waiting until it is STARTED makes
		// destroy land mid-readout.
		waitFor(() -> players.size() == 21 && players.get(20).getState() == ShadowMediaPlayer.State.STARTED);
		screen.destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// After three seconds of looper time no further player was created, and the started one
		// reached END, the state a player enters once released.
		assertEquals(21, players.size());
		assertEquals(ShadowMediaPlayer.State.END, players.get(20).getState());
	}
}
