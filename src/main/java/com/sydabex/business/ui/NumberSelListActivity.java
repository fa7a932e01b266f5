/*
 * Shows a paged list of numbers that can be selected, then opens a detail screen for the tapped
 * one. The first page comes ready-made in the intent extra "result", and onCreate hands it to the
 * base class as if it had just been loaded. Later pages are fetched on request: onNextPage starts
 * a BackGround2Task with MSG_NextPage and the page number, doInBackground queries the service into
 * callResult and posts the id, and handleMessage passes that result back to onNextPageLoaded. The
 * telephone and brand used for the query come from the shared NumberSelHelper instance.
 */
package com.sydabex.business.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sydabex.R;
import com.sydabex.business.service.BusinessService;
import com.sydabex.business.service.NumberInfo;
import com.sydabex.business.service.NumberSelHelper;
import com.sydabex.gateway.GateWayCallResult;
import com.sydabex.tel.base.BackGround2Task;
import com.sydabex.tel.base.BackGroundInterface;
import com.sydabex.tel.base.BaseListActivity;
import com.sydabex.tel.base.FillListItemInterFace;
import com.sydabex.tel.base.MyListAdapter;
import com.sydabex.tel.base.UpdateUI2Handler;

import java.util.List;

public class NumberSelListActivity extends BaseListActivity implements
		BackGroundInterface, FillListItemInterFace {
	private UpdateUI2Handler handler;
	public NumberSelHelper helper;
	private GateWayCallResult callResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_list_view);
		getListView().setOnScrollListener(this);
		// The adapter starts with no data; rows are drawn by fillData below, which this class
		// provides through FillListItemInterFace.
		adapter = new MyListAdapter(this,
				R.layout.business_numbersel_list_item, null);
		this.setListAdapter(adapter);

		helper = NumberSelHelper.getInstance();
		handler = new UpdateUI2Handler(this);
		// The caller's result list seeds the first page, so no network call is made on open.
		List<?> list = (List<?>) getIntent().getSerializableExtra("result");
		onNextPageLoaded(list);
	}

	@Override
	public void doInBackground(Integer... params) {
		int id = params[0];
		// Only MSG_NextPage queries the server, and params[1] is the page number. Any other id just posts
		// its message with no new result.
		if (id == MSG_NextPage) {
			BusinessService service = new BusinessService(this);
			// callResult is shared with handleMessage, which reads it once the MSG_NextPage
			// message arrives.
			callResult = service.numbersel_queryNumber(
					helper.getTelephone(),
					helper.getBrand(),params[1]);
		}
		handler.sendEmptyMessage(params[0]);
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == MSG_NextPage) {
			// The list is expected to hold NumberInfo items, since onListItemClick and fillData
			// cast them back.
			List<?> tlist = (List<?>) callResult.getData();
			super.onNextPageLoaded(tlist);
		}
	}

	@Override
	public void onNextPage(int page) {
		new BackGround2Task(this, false).execute(MSG_NextPage, page);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		NumberInfo info = (NumberInfo) l.getItemAtPosition(position);
		Intent intent = new Intent(this, NumberSelDetailActivity.class);
		// NumberSelDetailActivity receives the selected NumberInfo under the key "info".
		intent.putExtra("info", info);
		startActivity(intent);
	}

	@Override
	public void fillData(int index, View view, Object obj) {
		NumberInfo info = (NumberInfo) obj;
		if (info != null) {
			String telephone = info.getTelephone();
			TextView tvTelephone = (TextView) view
					.findViewById(R.id.business_numbersel_item_tv_telephone);
			// A null telephone is shown as an empty row label.
			tvTelephone.setText(telephone == null ? "" : telephone);
		}
	}

}
