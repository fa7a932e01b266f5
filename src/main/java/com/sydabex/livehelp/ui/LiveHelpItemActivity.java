/*
 * Shows the product list returned by the livehelp.getProduct call and opens the submit screen for
 * a tapped product. onCreate starts a BackGround2Task with MSG_GetProduct. doInBackground fetches
 * the products into callResult and sends that code to the handler, whose handleMessage passes the
 * list to the base class as the next page.
 */
package com.sydabex.livehelp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sydabex.R;
import com.sydabex.gateway.GateWayCallResult;
import com.sydabex.livehelp.service.LiveHelpService;
import com.sydabex.livehelp.service.ProductInfo;
import com.sydabex.tel.base.BackGround2Task;
import com.sydabex.tel.base.BackGroundInterface;
import com.sydabex.tel.base.BaseListActivity;
import com.sydabex.tel.base.FillListItemInterFace;
import com.sydabex.tel.base.MyListAdapter;
import com.sydabex.tel.base.UpdateUI2Handler;

import java.util.List;

public class LiveHelpItemActivity extends BaseListActivity implements
		BackGroundInterface, FillListItemInterFace {
	private static final int MSG_GetProduct = 1;
	private UpdateUI2Handler handler;
	private GateWayCallResult callResult;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_list_view);

		getListView().setOnScrollListener(this);
		// The adapter starts with no data; rows are filled through fillData as pages arrive.
		adapter = new MyListAdapter(this, R.layout.livehelp_itemsel_item,
				null);
		setListAdapter(adapter);

		handler = new UpdateUI2Handler(this);
		new BackGround2Task(this).execute(MSG_GetProduct);
	}

	@Override
	public void fillData(int index, View view, Object obj) {
		ProductInfo info = (ProductInfo) obj;
		if (info != null) {
			TextView tv = (TextView) view
					.findViewById(R.id.livehelp_itemsel_item_order);
			// Positions are shown one-based, so index 0 reads (1).
			tv.setText("(" + (index + 1) + ")");

			tv = (TextView) view.findViewById(R.id.livehelp_itemsel_item_name);
			tv.setText(info.getName() == null ? "" : info.getName());
		}
	}

	@Override
	public void doInBackground(Integer... params) {
		LiveHelpService service = new LiveHelpService(this);
		callResult = service.livehelp_getProducts();
		// params[0] becomes the message code, so the task must be run with at least one value.
		handler.sendEmptyMessage(params[0]);
	}

	@Override
	public void handleMessage(Message msg) {
		// The message code is not checked because this screen sends only one kind of message.
		List tlist = (List)callResult.getData();
		super.onNextPageLoaded(tlist);		
	}
	
	protected void onListItemClick(ListView l, View v, int position, long id) {
		ProductInfo info = (ProductInfo)l.getItemAtPosition(position);
		
		Intent intent = new Intent(LiveHelpItemActivity.this,
				LiveHelpSubmitActivity.class);
		
		// The key "info" must match the one LiveHelpSubmitActivity reads with
		// getSerializableExtra.
		intent.putExtra("info", info);
		
		startActivity(intent);
	}

}
