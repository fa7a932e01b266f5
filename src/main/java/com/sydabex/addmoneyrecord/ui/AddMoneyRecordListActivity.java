/*
 * Lists the first page of top-up records, which arrives in the launching intent, and loads further
 * pages when the user stops scrolling at the bottom. GetNextPageTask fetches a page from the
 * gateway using the range and page counter on the shared helper. The handler then appends the page
 * to the adapter and advances the counter. isAccessServer allows only one load at a time and
 * blocks further loads after an empty or failed page. Past SysDefs.MAX_ROW rows, a tip asking for
 * a narrower range is shown once, guarded by isMax.
 */
package com.sydabex.addmoneyrecord.ui;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;

import com.sydabex.R;
import com.sydabex.addmoneyrecord.service.AddMoneyRecordHelper;
import com.sydabex.addmoneyrecord.service.AddMoneyRecordInfo;
import com.sydabex.common.CConstants;
import com.sydabex.common.SysDefs;
import com.sydabex.gateway.GateWayCallResult;
import com.sydabex.gateway.system.SysGWService;
import com.sydabex.util.UIHelper;

import java.util.ArrayList;

public class AddMoneyRecordListActivity extends ListActivity implements AbsListView.OnScrollListener {

	private static final String TAG = "TestListViewActivity";
	private GateWayCallResult cr = null;
	private int lastVisibleItem = 0;
	private View p_view = null;
	private String tips = "";
	private AddMoneyAdapter adapter = null;
	private boolean isAccessServer = true;
	private AddMoneyRecordHelper helper = null;
	private ArrayList<AddMoneyRecordInfo> addMoenyRecordList = null;
	private boolean isMax = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_list_view);
		helper = AddMoneyRecordHelper.getInstance();
		p_view = findViewById(R.id.page_progessbar);
		new GetDataTask().execute(String.valueOf(0));
		getListView().setOnScrollListener(this);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// This is the index one past the last visible row, e.g. first 10 plus 8 visible gives 18,
		// which equals the adapter count when the bottom row shows.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Depends on the adapter that showResult creates from a non-empty first page.
		int adapterCount = adapter.getCount();
		// 滚动到底自动访问服务器读取下页数据
		if (lastVisibleItem <= SysDefs.MAX_ROW && lastVisibleItem == adapterCount
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& isAccessServer) {
			// This branch runs only when scrolling has stopped with the last row visible, the row
			// count is within SysDefs.MAX_ROW and no load is pending. The progress view appears
			// and the flag is cleared before the task starts.
			p_view.setVisibility(View.VISIBLE);
			isAccessServer = false;
			new GetNextPageTask().execute();
		} 
		// 滚动到底显示下页数据已达最大行数
		else if (lastVisibleItem > SysDefs.MAX_ROW && !isMax) {
			// isMax never goes back to false, so this tip appears at most once per screen.
			exeShowTip();
		}
	}

	/**
	 * 已达最大行数，显示消息
	 */
	private void exeShowTip() {
		this.tips = "查询已达最大行数，请缩小范围继续查询";
		showTip();
		isMax = true;
	}

	/**
	 * 取得检索结果集数据
	 * 
	 */
	private void getDataFromLastActivity() {
		// Runs on GetDataTask's worker thread but only reads the intent extra; no gateway call is
		// made here.
		addMoenyRecordList = (ArrayList<AddMoneyRecordInfo>) getIntent()
				.getSerializableExtra("result");
		// The query screen already fetched this page, so the counter takes the same step the
		// handler takes after appending a page.
		helper.setCurrentPage(helper.getNextPage());
	}

	/**
	 * 显示tips消息
	 * 
	 */
	private void showTip() {
		UIHelper.showToast(AddMoneyRecordListActivity.this, this.tips);
	}

	/**
	 * 显示检索结果
	 * 
	 */
	private void showResult() {
		if (null != addMoenyRecordList && addMoenyRecordList.size() > 0) {
			// The adapter wraps this list object, and later pages are appended into it.
			adapter = new AddMoneyAdapter(this, addMoenyRecordList);
			this.setListAdapter(adapter);
		} else {
			// Shows whatever tips holds, which is the "no more data" text when called from case 0,
			// and blocks later page loads.
			showTip();
			isAccessServer = false;
		}
	}

	/**
	 * 异步执行，防止主线程阻塞 直接获取数据
	 * 
	 */
	private class GetDataTask extends AsyncTask<String, Void, Void> {
		ProgressDialog dialog = new ProgressDialog(
				AddMoneyRecordListActivity.this);

		@Override
		protected Void doInBackground(String... params) {
			getDataFromLastActivity();
			handler.sendEmptyMessage(0);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage(AddMoneyRecordListActivity.this.getResources()
					.getText(R.string.dialog_loading));
			dialog.show();
		}
	}

	/**
	 * 读取下页数据
	 * 
	 */
	private class GetNextPageTask extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			// Already cleared on the main thread when the load was started, so repeated scroll events
			// start no second load; it is set again only after a non-empty page.
			isAccessServer = false;
			// Assigns null when the call failed or returned no data, and the handler then shows
			// the tip set in accessServerGetData.
			addMoenyRecordList = accessServerGetData();
			handler.sendEmptyMessage(SysDefs.PAGE_NOTIFYDATACHANGED);
			return null;
		}
	}

	/**
	 * 访问服务器返回数据
	 * 
	 */
	private ArrayList<AddMoneyRecordInfo> accessServerGetData() {
		ArrayList<AddMoneyRecordInfo> returnList = null;
		SysGWService service = new SysGWService(this);
		int requestPage = helper.getNextPage();
		// Uses the range the query screen stored on the helper, since this screen has no date
		// fields.
		cr = service.getPrepaidRecord(helper.getBeginTime(), helper
				.getEndTime(), requestPage);
		if (cr == null) {
			this.tips = getString(R.string.network_error);
		} else if (cr.isSuccess()) {
			addMoenyRecordList = (ArrayList<AddMoneyRecordInfo>) cr.getData();
			returnList = addMoenyRecordList;
		} else {
			// An unsuccessful result code is translated into a message through CConstants.
			this.tips = CConstants.tranResCode(cr.getRescode());
		}
		return returnList;
	}

	// 动态刷新数据
	final private Handler handler = new Handler() {
		public void handleMessage(android.os.Message Msg) {
			switch (Msg.what) {
			// Message 5 comes from GetNextPageTask; the page counter advances only after a non-empty
			// page has been appended.
			case SysDefs.PAGE_NOTIFYDATACHANGED: { // 更新数据
				// After a null or empty page isAccessServer stays false, so scrolling starts no
				// further load.
				if (null != addMoenyRecordList && addMoenyRecordList.size() > 0) {
					adapter.setListData(addMoenyRecordList);
					adapter.notifyDataSetChanged();
					helper.setCurrentPage(helper.getNextPage());
					isAccessServer = true;
				} else {
					showTip();
				}
				// The progress view is hidden after both a loaded and an empty page.
				p_view.setVisibility(View.GONE);
				break;
			}
			// Message 0 comes from GetDataTask; tips is set first so an empty first page reads as
			// "no more data".
			case 0: {
				tips = "已无更多数据..";
				showResult();
			}
				break;
			default:
				break;
			}
			super.handleMessage(Msg);
		}
	};

	/**
	 * 返回键事件
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Resetting the shared counter lets the next query from the query screen start paging
			// afresh.
			helper.setCurrentPage(0);
			result = super.onKeyDown(keyCode, event);
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
