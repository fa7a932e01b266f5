/*
 * Drives the receipt printer's Bluetooth flow end to end against Robolectric's Bluetooth shadows.
 * Before each test a bonded printer is set up. DeviceActivity opens DeviceListActivity to pick an
 * address, and the picked address is handed back to DeviceActivity, which connects through the
 * shared BluetoothService. Once connected, the device screen's test print and the print buttons of
 * the charge, live-help and game screens write GBK text to the socket, which the helpers read back
 * and compare. The link lives in the BluetoothService instance, so a connection made from one
 * screen serves the others in the same test.
 */
package com.sydabex.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.sydabex.AppTestBase;
import com.sydabex.MainTabActivity;
import com.sydabex.R;
import com.sydabex.charge.ui.ChargeActivity;
import com.sydabex.games.service.GameInfo;
import com.sydabex.games.ui.GamesSubmitActivity;
import com.sydabex.livehelp.service.ProductInfo;
import com.sydabex.livehelp.ui.LiveHelpSubmitActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.Collections;
import java.util.UUID;

/** The receipt printer: Robolectric's Bluetooth shadows stand in for it (one RFCOMM socket a test). */
public class PrinterTest extends AppTestBase {
	/**
	 * Address of the bonded printer that every test connects to; the picker shows it as name,
	 * newline, address.
	 */
	private static final String PRINTER = "00:11:22:33:44:55";
	/**
	 * Address of a device that only appears through discovery, so it shows in the new-devices list
	 * and not in the paired one.
	 */
	private static final String FOUND = "66:77:88:99:AA:BB";
	private BluetoothAdapter adapter;

	/**
	 * The printer is the only bonded device, so the picker's paired list holds exactly one row and
	 * position 0 is this printer.
	 */
	@Before
	public void bondedPrinter() {
		// Clears the shared service so a connection or state left by an earlier test is not
		// carried into this one.
		BluetoothService.setInstance(null);
		// Grants the Bluetooth runtime permissions up front so the app's listing, scanning and
		// connecting calls are permitted in every test.
		shadowOf((Application) context()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice printer = adapter.getRemoteDevice(PRINTER);
		shadowOf(printer).setName("票据打印机");
		shadowOf(printer).setBondState(BluetoothDevice.BOND_BONDED);
		shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
	}

	@Test
	public void connectsThroughThePickerAndShowsTheStateInTheTitles() {
		// The tab screen is built and signed in first, so at the end its title can show the
		// printer state it picks up on resume.
		ActivityController<MainTabActivity> tabs = Robolectric.buildActivity(MainTabActivity.class, signIn("8801", "123456")).setup();
		DeviceActivity device = Robolectric.buildActivity(DeviceActivity.class).setup().get();
		assertEquals("打印机   未连接", device.getTitle().toString());

		// In these tests, item 0 of the device list opens the picker for a result, item 1
		// disconnects and item 2 runs the test print.
		clickItem(device.getListView(), 0);
		IntentForResult pick = shadowOf(device).getNextStartedActivityForResult();
		Activity picker = Robolectric.buildActivity(DeviceListActivity.class, pick.intent).setup().get();
		ListView paired = (ListView) picker.findViewById(R.id.paired_devices);
		assertEquals("票据打印机\n" + PRINTER, paired.getItemAtPosition(0));

		// Scanning starts discovery on the adapter and makes the new-devices title visible.
		click(picker, R.id.button_scan);
		assertTrue(adapter.isDiscovering());
		assertEquals(View.VISIBLE, picker.findViewById(R.id.title_new_devices).getVisibility());
		BluetoothDevice found = adapter.getRemoteDevice(FOUND);
		shadowOf(found).setName("新打印机");
		// The test delivers the discovery broadcast itself, with the found device as EXTRA_DEVICE;
		// the picker's receiver adds it to the new-devices list, which the next lines wait for.
		picker.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
		ListView discovered = (ListView) picker.findViewById(R.id.new_devices);
		waitFor(() -> discovered.getCount() == 1);
		assertEquals("新打印机\n" + FOUND, discovered.getItemAtPosition(0));

		// Picking a row finishes the picker with RESULT_OK and that row's address under
		// EXTRA_DEVICE_ADDRESS.
		clickItem(discovered, 0);
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals(FOUND, shadowOf(picker).getResultIntent().getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS));

		// The two screens are separate Robolectric instances, so the picker's result is handed to
		// DeviceActivity by hand, together with the request intent the screen started.
		shadowOf(device).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		// Connecting completes asynchronously, so the title is polled until it reads connected,
		// and only then is the socket checked.
		waitFor(() -> device.getTitle().toString().equals("打印机   已连接"));
		assertTrue(socket().isConnected());
		// The tab screen's title is read only after a pause and resume, which is when it takes up
		// the new printer state.
		tabs.pause().resume();
		assertEquals("充值终端    已连接", tabs.get().getTitle().toString());
	}

	@Test
	public void printTestNeedsAPrinterAndSendsGbkText() throws Exception {
		DeviceActivity device = Robolectric.buildActivity(DeviceActivity.class).setup().get();
		clickItem(device.getListView(), 2);
		assertEquals("请先连接打印机", ShadowToast.getTextOfLatestToast());

		connect(device);
		clickItem(device.getListView(), 2);
		// The expected text is the GBK-decoded bytes, with CRLF line ends and two empty lines
		// after the closing line.
		assertEquals("正在进行打印测试 ...\r\n1234567890\r\nabcdefghigkl\r\n---------------------\r\n测试结束\r\n\r\n\r\n", printed());
	}

	@Test
	public void disconnectStopsTheLink() {
		DeviceActivity device = Robolectric.buildActivity(DeviceActivity.class).setup().get();
		connect(device);
		clickItem(device.getListView(), 1);
		assertFalse(socket().isConnected());
		assertEquals(0, BluetoothService.getInstance().getState());
		assertEquals("打印机   未连接", device.getTitle().toString());
	}

	/**
	 * Each screen's print button writes one receipt, and printed() consumes what it reads, so
	 * every assertReceipt sees only the receipt just printed.
	 */
	@Test
	public void receiptButtonsPrintTheirReceipts() throws Exception {
		signIn("8801", "123456");
		Activity charge = Robolectric.buildActivity(ChargeActivity.class).setup().get();
		type(charge, R.id.Charge_chargeNumber_editText, "13800138000");
		type(charge, R.id.Charge_Money_editText, "50");
		click(charge, R.id.btn_print);
		assertEquals("打印机未连接，请先连接", ShadowToast.getTextOfLatestToast());

		// The link is made from a separate device screen, but it lives in the shared service, so
		// the charge screen's next print uses it.
		connect(Robolectric.buildActivity(DeviceActivity.class).setup().get());
		click(charge, R.id.btn_print);
		assertReceipt("      充值确认凭证\r\n", "号码:13800138000\r\n金额:50\r\n");

		ProductInfo product = new ProductInfo();
		product.setNo("LH01");
		product.setName("宽带缴费");
		Activity liveHelp = Robolectric.buildActivity(LiveHelpSubmitActivity.class,
				new Intent(context(), LiveHelpSubmitActivity.class).putExtra("info", product)).setup().get();
		type(liveHelp, R.id.livehelp_submit_et_account, "kd0001");
		type(liveHelp, R.id.livehelp_submit_et_money, "100");
		type(liveHelp, R.id.livehelp_submit_et_telephone, "13900139000");
		click(liveHelp, R.id.btn_print);
		assertReceipt("      充值确认凭证\r\n", "项目:宽带缴费\r\n帐号:kd0001\r\n金额:100\r\n电话:13900139000\r\n");

		GameInfo game = new GameInfo();
		game.setId("G01");
		game.setName("游戏点卡");
		Activity games = Robolectric.buildActivity(GamesSubmitActivity.class, new Intent(context(), GamesSubmitActivity.class)
				.putExtra("game_account", "player1").putExtra("game_amount", "30").putExtra("game_info", game)).setup().get();
		click(games, R.id.btn_print);
		assertReceipt("      游戏充值确认凭证\r\n", "项目:游戏点卡\r\n帐号:player1\r\n数量:30\r\n");
	}

	/**
	 * Checks one receipt against its frame: title, a 21-dash rule, the screen's own lines, the
	 * print time, the signed-in merchant, a closing rule and the greeting.
	 */
	private void assertReceipt(String title, String lines) throws Exception {
		String text = printed();
		// Title and lines go into the pattern unquoted, so they must hold no regex metacharacters.
		// The time needs a four-digit year and two-digit month, day, hour, minute and second. 8801
		// is the agent signed in at the start of receiptButtonsPrintTheirReceipts.
		assertTrue(text, text.matches(title + "-{21}\r\n" + lines + "时间:\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\r\n商户:8801\r\n-{21}\r\n谢谢光临\r\n"));
	}

	/** Returns the printer's choice from the picker to the screen, as DeviceListActivity does. */
	private void connect(DeviceActivity device) {
		clickItem(device.getListView(), 0);
		IntentForResult pick = shadowOf(device).getNextStartedActivityForResult();
		shadowOf(device).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, PRINTER));
		// The connection completes asynchronously, so the helper polls the shared service's state
		// until it is 3 instead of checking at once.
		waitFor(() -> BluetoothService.getInstance().getState() == 3);
	}

	private static void clickItem(ListView list, int position) {
		// Idles the main looper first so pending list layout and adapter updates are applied, then
		// again after the click so any work the click posted has run before the caller checks. The
		// assertion fails if no item listener handled the click.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(list).performItemClick(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A failure to create the socket becomes an unchecked exception, so tests without a throws
	 * clause and waitFor lambdas can call this.
	 */
	private BluetoothSocket socket() {
		try {
			return adapter.getRemoteDevice(PRINTER).createRfcommSocketToServiceRecord(UUID.randomUUID());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** What reached the printer since the last read, decoded as the printer does (GBK). */
	private String printed() throws Exception {
		// The sink holds what the app wrote to the socket. Reading every available byte consumes
		// them, so after the test print a later call returns only the next receipt.
		InputStream sink = shadowOf(socket()).getOutputStreamSink();
		byte[] bytes = new byte[sink.available()];
		sink.read(bytes);
		return new String(bytes, "GBK");
	}
}
