/*
 * Builds the main menu grid: onCreate inflates the nine-box layout, fills a list with one map per
 * menu entry through the inherited addImageItem, binds it to the GridView with a SimpleAdapter,
 * and attaches the inherited ItemClickListener so tapping a cell starts the activity stored in
 * that entry's map. The grid's order is the order of the switch cases.
 */
package com.sydabex;

import android.os.Bundle;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.sydabex.addmoney.ui.AddMoneyActivity;
import com.sydabex.balance.ui.BalanceActivity;
import com.sydabex.business.ui.NumberSelActivity;
import com.sydabex.charge.ui.ChargeActivity;
import com.sydabex.device.DeviceActivity;
import com.sydabex.games.ui.GamesListActivity;
import com.sydabex.livehelp.ui.LiveHelpItemActivity;
import com.sydabex.livehelp.ui.NewNetActivity;
import com.sydabex.message.ui.MessageSendActivity;
import com.sydabex.notice.ui.NoticeActivity;
import com.sydabex.proxy.ui.ProxyTransferMoneyActivity;
import com.sydabex.settings.SettingsActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 分类展示Activity
 * 
 */
public class ChargeMainActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_ninebox);

		GridView gridview = (GridView) findViewById(R.id.gridview);

		// Each map holds an image resource id, a label string and the activity class to open.
		ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
		// Each pass appends exactly one entry, so the case number minus one is the grid position:
		// i = 1 puts ChargeActivity at position 0 and i = 12 puts ProxyTransferMoneyActivity at
		// position 11. Raising ITEM_MAX_COUNT past 12 adds nothing, because higher values fall to
		// default. Lowering it drops entries from the end.
		for (int i = 1; i <= ITEM_MAX_COUNT; i++) {
			switch (i) {
			case 1:
				addImageItem(lstImageItem, R.drawable.charge, getResources().getString(R.string.charge_label), ChargeActivity.class);
				break;
			case 2:
				addImageItem(lstImageItem, R.drawable.business_numbersel, getResources().getString(R.string.business_number_label), NumberSelActivity.class);
				break;
			case 3:
				addImageItem(lstImageItem, R.drawable.game_charge, getResources().getString(R.string.game_title), GamesListActivity.class);
				break;
			case 4:
				addImageItem(lstImageItem, R.drawable.livehelp, getResources().getString(R.string.livehelp_item_label), LiveHelpItemActivity.class);
				break;
			case 5:
				addImageItem(lstImageItem, R.drawable.livehelp_newnet, getResources().getString(R.string.newNet_label), NewNetActivity.class);
				break;
			case 6:
				addImageItem(lstImageItem, R.drawable.add_money, getResources().getString(R.string.addMoney_label), AddMoneyActivity.class);
				break;
			case 7:
				addImageItem(lstImageItem, R.drawable.balance, getResources().getString(R.string.balance_label), BalanceActivity.class);
				break;
			case 8:
				addImageItem(lstImageItem, R.drawable.message, getResources().getString(R.string.message_label), MessageSendActivity.class);
				break;
			case 9:
				addImageItem(lstImageItem, R.drawable.notice, getResources().getString(R.string.notice_label), NoticeActivity.class);
				break;
			case 10:
				addImageItem(lstImageItem, R.drawable.settings, getResources().getString(R.string.settings_label), SettingsActivity.class);
				break;
			case 11:
				addImageItem(lstImageItem, R.drawable.device, getResources().getString(R.string.device_label), DeviceActivity.class);
				break;
			case 12:
				addImageItem(lstImageItem, R.drawable.proxy_transfermoney, getResources().getString(R.string.proxy_transfermoney_label), ProxyTransferMoneyActivity.class);
				break;
			default:
				break;
			}
		}
		// The key at each index is bound to the view id at the same index, so "ItemImage" goes to
		// R.id.ItemImage and "ItemText" to R.id.ItemText. The keys must match those stored by
		// addImageItem.
		SimpleAdapter saImageItems = new SimpleAdapter(this, lstImageItem, R.layout.layout_griditem,
				new String[] { "ItemImage", "ItemText" }, new int[] { R.id.ItemImage, R.id.ItemText });
		gridview.setAdapter(saImageItems);
		// The adapter keeps the undisplayed "Claz" value in each map. getItemAtPosition returns
		// that same map, so the listener can read the class to start.
		gridview.setOnItemClickListener(new ItemClickListener(this));

	}

}
