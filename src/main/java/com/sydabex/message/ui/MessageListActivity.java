/*
 * Shows the search results passed in by the previous screen and loads more pages from the server
 * as the user scrolls to the end. GetDataTask reads the intent extra on a worker thread and posts
 * message 0, and the handler then builds the adapter on the main thread. GetNextPageTask fetches
 * one page and posts PAGE_NOTIFYDATACHANGED, and the handler appends that page. The flag
 * isAccessServer gates fetching: it is cleared when a fetch starts and set again only after a
 * non-empty page arrives, so an empty page or an error ends paging. The shared MessageHelper
 * carries the query filters and the page number between this screen and the search screen.
 */
package com.sydabex.message.ui;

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
import com.sydabex.message.service.MessageHelper;
import com.sydabex.message.service.MessageInfo;
import com.sydabex.message.service.MessageService;
import com.sydabex.util.UIHelper;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 历史留言信息显示界面
 * 
 * 添加分页处理。首次进本界面，从上一界面取得查询结果并显示。当滚动条滚动到列表结尾时，继续访问服务器取得下一页的记录。
 * 该下一页的记录将显示于已有记录之后。依次循环，直至碰到一个空页面或者出错时不再访问服务器。
 * 
 * 停留在列表界面时，若按下“返回”键，将首先将当前页置为第0页（以方便下次进入时使用），再退出本界面。
 *
 */

public class MessageListActivity extends ListActivity implements AbsListView.OnScrollListener{
	
	private static final String TAG = "MessageListActivity";
	private ArrayList<MessageInfo> messageList;
	private MessageAdapter adapter;
	private MessageHelper helper;
	/**
	 * One past the index of the last visible row, refreshed on every scroll so the idle check can
	 * compare it with the adapter's row count.
	 */
	private int lastVisibleItem = 0;
	
	// 取得服务器数据时显示的进度条
	private View p_view = null;
	
	// 提示信息
	private String tips = "";
	
	// 是否允许访问服务器取得下一页数据
	private boolean isAccessServer = true;
	// 是否已提示达到最大行数
	private boolean isMax = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_list_view);
		
		helper = MessageHelper.getInstance();
		p_view = findViewById(R.id.page_progessbar);
		
		new GetDataTask().execute(String.valueOf(0));
		
		//设定滚动条监听
		getListView().setOnScrollListener(this);
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: with rows 10 to 19 on screen this gives 10 + 10 = 20, which equals getCount()
		// of 20 when the last row is visible.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// No adapter when the intent brought no rows, so there is nothing to page.
		if (adapter == null)
			return;
		int lastPosition = adapter.getCount();
		
		// Fetches only when scrolling has stopped, the last row is on screen, the MAX_ROW limit
		// has not been passed and paging is still allowed. Once past the limit, isMax makes the
		// tip show a single time.
		if(lastVisibleItem <= SysDefs.MAX_ROW && lastVisibleItem == lastPosition && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE 
				&& isAccessServer){
			
			p_view.setVisibility(View.VISIBLE);
			// Cleared here on the main thread, so a second idle event before the task runs starts
			// no second fetch of the same page.
			isAccessServer = false;
			// 访问下一页的数据
			new GetNextPageTask().execute();	
		}else if(lastVisibleItem > SysDefs.MAX_ROW && !isMax)
		{
			exeShowTip();
		}
	}
	
	/**
	 * Started once from onCreate behind a modal progress dialog; its string argument is not read.
	 */
	private class GetDataTask extends AsyncTask<String, Void, Void>{
		ProgressDialog dialog = new ProgressDialog(MessageListActivity.this);
		@Override
		protected Void doInBackground(String... params) {
			getDataFromLastActivity();
			// Message 0 moves the work to the main thread, because showResult creates the adapter
			// and attaches it to the list.
			handler.sendEmptyMessage(0);
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(dialog.isShowing())
				dialog.dismiss();
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage(getResources().getText(R.string.dialog_loading));
			dialog.show();
		}
	}
	
	// 提示已达最大行数
	private void exeShowTip(){
		tips = "查询已达最大行数，请缩小范围继续查询";
		showTip();
		isMax = true;
	}
	
	// 当已有页面的数据全部浏览完毕，重新加载数据
	private class GetNextPageTask extends AsyncTask<String, Void, Void>{
		@Override
		protected Void doInBackground(String... params) {
			// 重置标志，成功取得数据后，置为true
			isAccessServer = false;
			// 执行查询操作
			messageList = accessServerGetData();
			// Posted whether or not the fetch succeeded; the handler decides what to do by whether
			// messageList holds rows.
			handler.sendEmptyMessage(SysDefs.PAGE_NOTIFYDATACHANGED);
			return null;
		}
	}
	
	/**
	 * The extra "result" is the list put there by MessageShowActivity. The helper's current page
	 * is then set to its next page, so the first scroll fetch does not ask again for the page
	 * already shown.
	 */
	private void getDataFromLastActivity(){
		//通过intent，接受填写信息
		messageList = (ArrayList<MessageInfo>)getIntent().getSerializableExtra("result");
		// 无记录也进行此处理
		helper.setCurrentPage(helper.getNextPage());
	}
	
	private Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case 0:
				{
					// tips is set before showResult, so an empty first result shows this text as
					// its toast.
					tips = "已无更多数据..";
					showResult();
				}
				break;
				case SysDefs.PAGE_NOTIFYDATACHANGED:
				{
					// 无下一页的数据时(messageList.size() == 0)，则不允许进入本判断
					if(messageList != null && messageList.size() > 0)
					{
						adapter.setListData(messageList);
						adapter.notifyDataSetChanged();
						// 重置页号信息
						helper.setCurrentPage(helper.getNextPage());
						isAccessServer = true;
					}
					else
					{
						// 取得的数据为空或出错时，显示提示信息
						showTip();
					}
					
					// Hidden on both branches so the progress bar does not stay on screen after an
					// empty page or an error.
					p_view.setVisibility(View.GONE);
					
				}
				break;
			}
				super.handleMessage(msg);
		}
		
	};
	
	private void showTip(){
		UIHelper.showToast(this, tips);
	}
	
	private void showResult(){
		
		if (messageList != null && messageList.size() > 0)
		{
			adapter = new MessageAdapter(this, messageList);
			setListAdapter(adapter);
		}
		else
		{
			// 如果首页查询结果为空，提示TIP
			showTip();
			// With no rows no adapter exists, so paging is switched off here as well.
			isAccessServer = false;
		}
	}
	
	/**
	 * Returns the page's rows, or null when the call threw or reported failure. In those cases
	 * tips holds either the network error text or the translated result code, ready for showTip.
	 * It also writes messageList directly.
	 */
	private ArrayList<MessageInfo> accessServerGetData(){
		GateWayCallResult cr = null;
		MessageService service = new MessageService(MessageListActivity.this);
		ArrayList<MessageInfo> result = null;
		try {
			int requestPage = helper.getNextPage();
			cr = service.getMessageList(helper.getBeginTime(), helper.getEndTime(), helper.getContent(), requestPage);
		} catch (IOException e) {
			e.printStackTrace();
			Log.d(TAG, "get record error! " + e.getMessage());
		}
		if (cr == null)
		{
			tips = getString(R.string.network_error);
		}else if (cr.isSuccess()) {
			messageList = (ArrayList<MessageInfo>) cr.getData();
			result = messageList;
		}else{
			tips = CConstants.tranResCode(cr.getRescode());
		}
		return result;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK){
			// 将当前页置为0，可以确保当此直接进入本界面时，当前页为初始页
			helper.setCurrentPage(0);
			result = super.onKeyDown(keyCode, event);
		}else
			result = super.onKeyDown(keyCode, event);
		
		return result;
	}
}
