/*
 * Shows bill records page by page, starting with the page that BillActivity passed in the intent
 * and loading the next page when the user stops scrolling at the last row. GetDataTask reads the
 * intent and GetNextPageTask queries the server, both off the main thread, and each hands off
 * through the handler. Case 0 builds the adapter, and PAGE_NOTIFYDATACHANGED appends a page to it.
 * The shared BillHelper supplies the query range and page number, and the isAccessServer flag lets
 * only one load run at a time. Paging stops after an empty page or once MAX_ROW rows are passed.
 */
package com.sydabex.bill.ui;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;

import com.sydabex.R;
import com.sydabex.common.CConstants;
import com.sydabex.common.SysDefs;
import com.sydabex.gateway.GateWayCallResult;
import com.sydabex.gateway.system.AccountInfo;
import com.sydabex.gateway.system.SysGWService;
import com.sydabex.util.UIHelper;

import java.io.IOException;
import java.util.ArrayList;

public class BillListActivity extends ListActivity implements AbsListView.OnScrollListener {

	private static final String TAG = "TestListViewActivity";
	
	private BillAdapter adapter;
	private ArrayList<AccountInfo> billList;
	private BillHelper helper = null;
	private GateWayCallResult cr = null;
	/**
	 * Number of rows up to and including the last visible one, updated by onScroll.
	 */
	private int lastVisibleItem = 0;
	/**
	 * Progress indicator that stays visible while a further page is loading.
	 */
	private View p_view = null;
	private String tips = "";
	/**
	 * True only while another page may be requested; it is cleared when a load starts or when a
	 * page comes back empty.
	 */
	private boolean isAccessServer = true;
	/**
	 * Keeps the max-rows toast from showing more than once.
	 */
	private boolean isMax = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_list_view);
		
		helper = BillHelper.getInstance();
		p_view = findViewById(R.id.page_progessbar);
		
		// The first page comes from the intent and not from the network.
		new GetDataTask().execute(String.valueOf(0));
		getListView().setOnScrollListener(this);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// For example, first row 10 with 10 rows visible gives 20, which equals a count of 20 when
		// the last row is on screen.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int state) {
		// No adapter when the intent brought no rows, so there is nothing to page.
		if (adapter == null)
			return;
		int itemsLastIndex = adapter.getCount();
		// Loads only when the last row is visible, scrolling has stopped, the limit is not yet
		// passed and no load is pending.
		if(lastVisibleItem <= SysDefs.MAX_ROW && lastVisibleItem == itemsLastIndex && state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isAccessServer) { 
			p_view.setVisibility(View.VISIBLE);  
			// Cleared here on the main thread, so a second idle event before the task runs
			// starts no second load of the same page.
			isAccessServer = false;
			new GetNextPageTask().execute();
		} else if(lastVisibleItem > SysDefs.MAX_ROW && !isMax) {
			exeShowTip();
		}
	}
	
	private void exeShowTip() {
		tips = "查询已达最大行数，请缩小范围继续查询";
		showTip();
		isMax = true;
	}
	
	private void getDataFromLastActivity() {
		billList = (ArrayList<AccountInfo>) getIntent().getSerializableExtra("result");
		// Marks the page that BillActivity fetched as current in the helper, the same step that
		// PAGE_NOTIFYDATACHANGED takes after each page it appends.
		helper.setCurrentPage(helper.getNextPage());
	}
	
	private void showTip() {
		UIHelper.showToast(this, tips);
	}
	
	private void showResult() {
		// With no rows it shows tips, already set by case 0, and turns off paging while adapter
		// stays null.
		if (billList != null && billList.size() > 0) {
			adapter = new BillAdapter(this, billList);
			setListAdapter(adapter);
		} else {
			showTip();
			isAccessServer = false;
		}
	}
	
	private ArrayList<AccountInfo> accessServerGetData() {
		ArrayList<AccountInfo> list = null;
		SysGWService service = new SysGWService(this);
		try {
			int requestPage = helper.getNextPage();
			// Uses the range that BillActivity stored in the helper.
			cr = service.getBillInfo(helper.getBeginTime(), helper.getEndTime(), requestPage);
		} catch (IOException e) {
			e.printStackTrace();
			Log.d(TAG, "get record error! " + e.getMessage());
		}

		// Returns null unless the call succeeds, and tips then holds the reason.
		if (cr == null) {
			tips = getString(R.string.network_error);
		} else if (cr.isSuccess()) {
			billList = (ArrayList<AccountInfo>) cr.getData();
			list = billList;
		} else {
			tips = CConstants.tranResCode(cr.getRescode());
		}
		
		return list;
	}
	
	private Handler handler = new Handler() {  
		@Override  
		public void handleMessage(Message msg) {  
			switch (msg.what) {  
			case 0:  {
				// Set before showResult, so an empty first page shows this text.
				tips = "已无更多数据..";  
				showResult();
			}
			break;
			case SysDefs.PAGE_NOTIFYDATACHANGED: {
				if(billList != null && billList.size() > 0) {
					// Appends the new page to the adapter's list; billList now refers to that page
					// alone.
					adapter.setListData(billList);
					adapter.notifyDataSetChanged();
					helper.setCurrentPage(helper.getNextPage());
					// Loading is allowed again only after a non-empty page, so an empty page ends
					// paging.
					isAccessServer = true;
				} else {
					showTip();
				}
				// Hidden whatever the outcome of the load.
				p_view.setVisibility(View.GONE);
			}
			break;
			}  
			super.handleMessage(msg);  
		}  
	};
	
    private class GetDataTask extends AsyncTask<String, Void, Void> {  
    	ProgressDialog dialog = new ProgressDialog(BillListActivity.this);
        @Override  
        protected Void doInBackground(String... params) {  
        	// Message 0 is sent only after billList is read, so showResult sees it.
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
            dialog.setMessage(getResources().getText(R.string.dialog_loading));
            dialog.show();
        }  
  
    }  
	
    private class GetNextPageTask extends AsyncTask<String, Void, Void> {  
	    @Override  
	    protected Void doInBackground(String... params) {  
	    	// Already cleared by onScrollStateChanged; case 5 sets it again after a non-empty page.
	    	isAccessServer = false;
	        billList = accessServerGetData();
	        // The handler applies the result on the main thread.
	        handler.sendEmptyMessage(SysDefs.PAGE_NOTIFYDATACHANGED);  
	        return null;  
	    }
    }
    
	/**
	 * 按回键的事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 监听返回键，当结束当前Activity时，设置返回位置为0
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The helper singleton outlives this activity, so the page is reset to 0 before it
			// closes.
			helper.setCurrentPage(0);
			return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}
}
