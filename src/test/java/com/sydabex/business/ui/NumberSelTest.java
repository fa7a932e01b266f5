/*
 * Drives the number-selection screens as agent 8611: searching by brand and digit pattern, paging
 * the results, opening a number's detail, reserving it, opening it for service with both ID-card
 * photos uploaded, and adding open-card data. Each step builds the next activity from the intent
 * the current one started. The helpers query, list and open chain in that order. toastAfter and
 * confirm read each result by comparing toast counts before and after a click.
 */
package com.sydabex.business.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sydabex.AppTestBase;
import com.sydabex.Camera;
import com.sydabex.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


public class NumberSelTest extends AppTestBase {
	/**
	 * Holds the ten entry fields for the digits after the leading 1, in order; query types
	 * character i of its pattern into DIGITS[i].
	 */
	private static final int[] DIGITS = { R.id.Business_numbersel_et_telephone2, R.id.Business_numbersel_et_telephone3,
			R.id.Business_numbersel_et_telephone4, R.id.Business_numbersel_et_telephone5, R.id.Business_numbersel_et_telephone6,
			R.id.Business_numbersel_et_telephone7, R.id.Business_numbersel_et_telephone8, R.id.Business_numbersel_et_telephone9,
			R.id.Business_numbersel_et_telephone10, R.id.Business_numbersel_et_telephone11 };

	@Before
	public void signInAsNumberAgent() {
		// Camera.install runs before every test, so the photo-taking screens can turn their
		// capture output into a file address through the media store provider.
		Camera.install();
		signIn("8611", "123456");
	}

	@Test
	public void queryListsPagesAndOpensTheDetail() {
		// The pattern leaves the last two digits blank, and the search returns 12 numbers over two
		// pages, 10 at first and 2 after scrolling.
		NumberSelActivity sel = query("39061100__", 0);
		Spinner brands = sel.findViewById(R.id.Business_numbersel_sp_brand);
		assertEquals(3, brands.getCount());
		NumberSelListActivity list = list(sel);
		ListView lv = list.getListView();
		assertEquals(10, lv.getCount());

		scrollToEnd(list);
		waitFor(() -> lv.getCount() == 12);

		// Position 10 is the first row of the second page, 13906110011. This number's detail shows
		// the order button and hides the open-for-service button.
		Activity detail = open(list, 10, NumberSelDetailActivity.class);
		assertEquals("13906110011", text(detail, R.id.business_numbersel_detail_tv_telephone));
		assertEquals("全球通号码，尾号0011，预存话费1100元", text(detail, R.id.business_numbersel_detail_tv_desc));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.business_numbersel_detail_btn_order).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.business_numbersel_detail_btn_net).getVisibility());
	}

	@Test
	public void reserveRecordsTheNumber() {
		Activity detail = open(list(query("3906110001", 0)), 0, NumberSelDetailActivity.class);
		click(detail, R.id.business_numbersel_detail_btn_order);
		Activity order = Robolectric.buildActivity(NumberSelOrderActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		type(order, R.id.business_numbersel_order_et_name, "张三");
		type(order, R.id.business_numbersel_order_et_tel, "13700000000");

		// The same submit twice: the first reserves 13906110001, and the second is refused because
		// that number is already reserved.
		assertEquals("预约成功，号码13906110001", confirm(order, R.id.business_numbersel_order_btn_submit));
		assertEquals("预约失败，号码13906110001已被预约", confirm(order, R.id.business_numbersel_order_btn_submit));
	}

	@Test
	public void openNumberUploadsBothSidesAndTakesItFromThePool() throws Exception {
		// Brand 1 with this full pattern gives a number whose detail hides the reserve button,
		// leaving only the open-for-service path.
		Activity detail = open(list(query("5906110001", 1)), 0, NumberSelDetailActivity.class);
		assertEquals(View.GONE, detail.findViewById(R.id.business_numbersel_detail_btn_order).getVisibility());
		click(detail, R.id.business_numbersel_detail_btn_net);
		Activity net = Robolectric.buildActivity(NumberSelNetActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		Spinner brands = net.findViewById(R.id.business_numbersel_net_sp_brand2);
		waitFor(() -> brands.getAdapter() != null);
		brands.setSelection(1);

		// shoot writes a JPEG to the path the capture intent named and then delivers the result.
		// The assert checks that the file is gone once the screen has received that result.
		assertFalse(Camera.shoot(net, R.id.business_numbersel_net_sp_idcardpositivebtn).exists());
		assertEquals("上传成功", toastAfter(net, R.id.business_numbersel_net_sp_idcardpositiveuploadbtn));
		click(net, R.id.business_numbersel_net_btn_submit);
		assertEquals("请先上传身份证正反面照片！", ShadowToast.getTextOfLatestToast());
		assertFalse(Camera.shoot(net, R.id.business_numbersel_net_sp_idcardoppositebtn).exists());
		assertEquals("上传成功", toastAfter(net, R.id.business_numbersel_net_sp_idcardoppositeuploadbtn));
		type(net, R.id.business_numbersel_net_et_sim, "8986001234567890");
		type(net, R.id.business_numbersel_net_et_name, "李四");
		type(net, R.id.business_numbersel_net_et_idcard, "110101199001011234");

		assertEquals("操作成功，号码15906110001已入网", confirm(net, R.id.business_numbersel_net_btn_submit));
		assertTrue(net.isFinishing());
		// Repeating the same search now finds nothing, so the opened number has left the results.
		query("5906110001", 1);
		waitFor(() -> "没有查询到数据".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void addOpenCardDataNeedsTheTelephone() throws Exception {
		Activity add = Robolectric.buildActivity(NumberSelDataAddActivity.class, new Intent(context(), NumberSelDataAddActivity.class))
				.setup().get();
		assertFalse(Camera.shoot(add, R.id.Business_AddOpenCardInfo_sp_idcardpositivebtn).exists());
		assertEquals("上传成功", toastAfter(add, R.id.Business_AddOpenCardInfo_sp_idcardpositiveuploadbtn));
		assertFalse(Camera.shoot(add, R.id.Business_AddOpenCardInfo_sp_idcardoppositebtn).exists());
		assertEquals("上传成功", toastAfter(add, R.id.Business_AddOpenCardInfo_sp_idcardoppositeuploadbtn));
		type(add, R.id.Business_AddOpenCardInfo_et_idcard, "110101199001011234");
		click(add, R.id.Business_AddOpenCardInfo_btn_confirm);
		assertEquals("操作失败,电话号码不能为空", ShadowToast.getTextOfLatestToast());

		type(add, R.id.Business_AddOpenCardInfo_et_telephone, "13700000000");
		assertEquals("操作成功，开卡资料已添加", confirm(add, R.id.Business_AddOpenCardInfo_btn_confirm));
		assertTrue(add.isFinishing());
	}

	@Test
	public void withoutBrandsNothingIsQueriedOrSubmitted() throws Exception {
		// With the network off, both screens are built and the test waits for two toasts before
		// turning the network back on. After that, querying and submitting still report the
		// configuration-load failure, even with both photos uploaded.
		network(false);
		NumberSelActivity sel = Robolectric.buildActivity(NumberSelActivity.class).setup().get();
		Activity net = Robolectric.buildActivity(NumberSelNetActivity.class, new Intent(context(), NumberSelNetActivity.class)).setup().get();
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		network(true);
		click(sel, R.id.Business_numbersel_btn_query);
		assertEquals("加载配置失败", ShadowToast.getTextOfLatestToast());
		Camera.shoot(net, R.id.business_numbersel_net_sp_idcardpositivebtn);
		assertEquals("上传成功", toastAfter(net, R.id.business_numbersel_net_sp_idcardpositiveuploadbtn));
		Camera.shoot(net, R.id.business_numbersel_net_sp_idcardoppositebtn);
		assertEquals("上传成功", toastAfter(net, R.id.business_numbersel_net_sp_idcardoppositeuploadbtn));
		click(net, R.id.business_numbersel_net_btn_submit);
		assertEquals("加载配置失败", ShadowToast.getTextOfLatestToast());
	}

	/** Opens the search screen once its brands are in, picks one, types the ten digits after "1" ('_' left blank), queries. */
	private static NumberSelActivity query(String digits, int brand) {
		NumberSelActivity sel = Robolectric.buildActivity(NumberSelActivity.class).setup().get();
		Spinner brands = sel.findViewById(R.id.Business_numbersel_sp_brand);
		waitFor(() -> brands.getAdapter() != null);
		brands.setSelection(brand);
		for (int i = 0; i < DIGITS.length; i++)
			if (digits.charAt(i) != '_')
				type(sel, DIGITS[i], digits.substring(i, i + 1));
		click(sel, R.id.Business_numbersel_btn_query);
		return sel;
	}

	/**
	 * Waits for the search to start a screen and asserts it is the list screen, then builds that
	 * screen from the same intent so it receives the search's extras.
	 */
	private static NumberSelListActivity list(NumberSelActivity sel) {
		waitFor(() -> shadowOf(sel).peekNextStartedActivity() != null);
		Intent next = shadowOf(sel).getNextStartedActivity();
		assertEquals(NumberSelListActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(NumberSelListActivity.class, next).setup().get();
	}

	private static <T extends Activity> T open(NumberSelListActivity list, int position, Class<T> next) {
		ListView lv = list.getListView();
		// No row view is passed to the click, only the position, which also serves as the id.
		lv.performItemClick(null, position, position);
		return Robolectric.buildActivity(next, shadowOf(list).getNextStartedActivity()).setup().get();
	}

	/** Clicks and waits for the next toast; returns its text. */
	private static String toastAfter(Activity activity, int button) {
		// Counting toasts rather than comparing text lets two identical upload-success toasts in a
		// row still be told apart.
		int shown = ShadowToast.shownToastCount();
		click(activity, button);
		waitFor(() -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Clicks, confirms the dialog and waits for the reply toast; returns its text. */
	private static String confirm(Activity activity, int button) {
		int shown = ShadowToast.shownToastCount();
		click(activity, button);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// performClick returns true only when the button has a click listener, so this fails if
		// the dialog's positive button does nothing.
		assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
		waitFor(() -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
