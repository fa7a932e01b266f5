/*
 * Builds the record-query menu: a grid of five icon-and-label cells, each paired with the activity
 * class it leads to. The cells go through a SimpleAdapter into the GridView, and taps go to an
 * ItemClickListener built on this activity.
 */
package com.sydabex;

import android.os.Bundle;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.sydabex.addmoneyrecord.ui.AddMoneyRecordActivity;
import com.sydabex.bill.ui.BillActivity;
import com.sydabex.charge.ui.ChargeRecordActivity;
import com.sydabex.orders.ui.OrderQueryActivity;
import com.sydabex.settings.changepwd.ChangePwdActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 记录查询
 * 
 */
public class QueryMainActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_query_main);

		GridView gridview = (GridView) findViewById(R.id.gridview);

		// Each map is one cell. The order of the addImageItem calls is the order of the cells in
		// the grid.
		ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
		addImageItem(lstImageItem, R.drawable.charge_record, getResources().getString(R.string.chargeRecord_label), ChargeRecordActivity.class);
		addImageItem(lstImageItem, R.drawable.add_money_record, getResources().getString(R.string.addMoneyRecord_label), AddMoneyRecordActivity.class);
		addImageItem(lstImageItem, R.drawable.account, getResources().getString(R.string.bill_label), BillActivity.class);
		addImageItem(lstImageItem, R.drawable.order_query, getResources().getString(R.string.order_title), OrderQueryActivity.class);
		addImageItem(lstImageItem, R.drawable.modified_pwd, getResources().getString(R.string.modified_pwd_label), ChangePwdActivity.class);

		// SimpleAdapter binds each key in the first array to the view id at the same index in the
		// second. These keys must match the ones each map carries, or the cell stays blank.
		SimpleAdapter saImageItems = new SimpleAdapter(this, lstImageItem, R.layout.layout_griditem,
				new String[] { "ItemImage", "ItemText" }, new int[] { R.id.ItemImage, R.id.ItemText });
		gridview.setAdapter(saImageItems);
		gridview.setOnItemClickListener(new ItemClickListener(this));
	}

}
