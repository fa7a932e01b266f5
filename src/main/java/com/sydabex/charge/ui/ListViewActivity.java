/*
 * Shows a paged list of recharge records. The first page comes from the "result" intent extra, and
 * each later page is fetched from ChargeService when the user scrolls to the end of the list.
 * Background AsyncTasks load the data and post a message code to the handler, which builds or
 * extends the RecordAdapter on the main thread. The shared RechargeRecordHelper supplies the query
 * filters and the page counter, and the back key resets that counter.
 */
package com.sydabex.charge.ui;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import com.sydabex.R;
import com.sydabex.charge.service.ChargeService;
import com.sydabex.charge.service.RechargeRecord;
import com.sydabex.charge.service.RechargeRecordHelper;
import com.sydabex.common.CConstants;
import com.sydabex.common.SysDefs;
import com.sydabex.gateway.GateWayCallResult;
import com.sydabex.util.UIHelper;

import java.io.IOException;
import java.util.ArrayList;

public class ListViewActivity extends ListActivity implements OnScrollListener {

	private static final String TAG = "TestListViewActivity";

	/**
	 * Process-wide instance holding the query filters and current page; the page only advances
	 * after rows have been shown.
	 */
	private RechargeRecordHelper helper;
	private GateWayCallResult cr = null;
	private RecordAdapter adapter;

	/**
	 * One past the index of the last row on screen, that is, the count of rows from the top down
	 * to the bottom edge.
	 */
	private int lastVisibleItem = 0;

	/**
	 * Holds the intent's rows at first, then each newly fetched page, or null after a failed
	 * fetch; the handler reads it after a task posts.
	 */
	private ArrayList<RechargeRecord> rechargeList;

	private View p_view = null;
	private String tips = "";

	/**
	 * Paging gate: cleared when a fetch starts or when the first list is empty, and set again only
	 * after a non-empty page.
	 */
	private boolean isAccessServer = true;

	/**
	 * Ensures the max-rows toast is shown only once.
	 */
	private boolean isMax = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.page_list_view);
		helper = RechargeRecordHelper.getInstance();
		p_view = findViewById(R.id.page_progessbar);

		getListView().setOnScrollListener(this);
		// The string "0" is parsed in doInBackground into the message code, so the result lands in
		// the handler's case 0.
		new GetDataTask().execute(String.valueOf(0));
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: first visible 12 and 8 visible gives 20.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// No adapter when the intent brought no rows, so there is nothing to page.
		if (adapter == null)
			return;
		int adapterCount = adapter.getCount();
		// Load the next page once the list is scrolled to its end, up to 1000 rows
		if (lastVisibleItem <= SysDefs.MAX_ROW) {
			// Example: 20 rows with lastVisibleItem 20 while idle and the gate open starts a
			// fetch; lastVisibleItem 19 does not.
			if (lastVisibleItem == adapterCount
					&& scrollState == OnScrollListener.SCROLL_STATE_IDLE
					&& isAccessServer) {
				p_view.setVisibility(View.VISIBLE);
				// Cleared here on the main thread, so a second idle event before the task runs
				// starts no second fetch of the same page.
				isAccessServer = false;
				new GetNextPageTask().execute();
			}
		} else if (lastVisibleItem > SysDefs.MAX_ROW && !isMax) {
			showTips();
		}
	}

	private void showTips() {
		tips = "查询已达最大行数，请缩小范围继续查询";
		showTip();
		isMax = true;
	}

	/**
	 * Runs on the background thread and reads rows from the intent, not the network, then advances
	 * the helper's page the same way the handler does after each page.
	 */
	private void getDataFromLastActivity() {
		Intent i = this.getIntent();
		rechargeList = (ArrayList<RechargeRecord>) i
				.getSerializableExtra("result");
		helper.setCurrentPage(helper.getNextPage());
	}

	/**
	 * Created with the activity on the main thread, so its updates to the list and views run there
	 * after the background tasks post.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message Msg) {
			switch (Msg.what) {
			case 0:
				tips = "已无更多数据..";
				showResult();
				break;
			case SysDefs.PAGE_NOTIFYDATACHANGED:
				if (rechargeList != null && rechargeList.size() > 0) {
					// setListData appends to the adapter's list, so pages accumulate rather than
					// replace.
					adapter.setListData(rechargeList);
					adapter.notifyDataSetChanged();
					helper.setCurrentPage(helper.getNextPage());
					isAccessServer = true;
				} else {
					// Empty or failed page: tips holds the reason set by accessServerGetData, and
					// the gate stays closed, so no further pages load.
					showTip();
				}
				// The footer progress bar is hidden in both branches.
				p_view.setVisibility(View.GONE);
				break;
			}
			super.handleMessage(Msg);
		}
	};

	private void showTip() {
		UIHelper.showToast(this, tips);
	}

	private void showResult() {
		if (rechargeList != null && rechargeList.size() > 0) {
			adapter = new RecordAdapter(this, rechargeList);
			setListAdapter(adapter);
		} else {
			showTip();
			// Closing the gate is belt and braces here, since a null adapter already stops
			// onScrollStateChanged.
			isAccessServer = false;
		}
	}

	private ArrayList<RechargeRecord> accessServerGetData() {
		ChargeService cs = new ChargeService(this);
		// Requests the page after the current one; the current page only moves in the handler,
		// after a non-empty result.
		int requestPage = helper.getNextPage();
		try {
			cr = cs.getRecord(helper.getBeginTime(), helper.getEndTime(),
					helper.getPhoneNumber(), helper.getMoney(),
					helper.getChargeNumberType(), requestPage,
					helper.getPeriodFlag());
		} catch (IOException e) {
			e.printStackTrace();
			Log.d(TAG, "get record error! " + e.getMessage());
		}
		// Null means the call threw; otherwise a failed call's result code is turned into the tip
		// text.
		if (cr == null) {
			tips = this.getString(R.string.network_error);
		} else {
			if (cr.isSuccess()) {
				rechargeList = (ArrayList<RechargeRecord>) cr.getData();
				return rechargeList;
			} else {
				tips = CConstants.tranResCode(cr.getRescode());
			}
		}
		return null;
	}

	private class GetDataTask extends AsyncTask<String, Void, Void> {

		ProgressDialog dialog = new ProgressDialog(ListViewActivity.this);

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (dialog.isShowing())
				dialog.dismiss();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage(getResources().getText(R.string.dialog_loading));
			dialog.show();
		}

		@Override
		protected Void doInBackground(String... Arr) {
			getDataFromLastActivity();
			handler.sendEmptyMessage(Integer.parseInt(Arr[0]));
			return null;
		}
	}

	private class GetNextPageTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... Arr) {
			// Already cleared by onScrollStateChanged; the handler sets it again after a non-empty page.
			isAccessServer = false;
			rechargeList = accessServerGetData();
			handler.sendEmptyMessage(SysDefs.PAGE_NOTIFYDATACHANGED);
			return null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Resets the shared page counter so the next query starts from the beginning.
			helper.setCurrentPage(0);
			return super.onKeyDown(keyCode, event);
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
