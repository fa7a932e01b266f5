/*
 * Drives paging for a list screen. onScroll records how far down the user is. When scrolling stops
 * at the last row, onScrollStateChanged either warns about the row cap, reports that there is no
 * more data, or starts loading the next page. Subclasses override onNextPage to fetch the page and
 * must then call onNextPageLoaded, which clears the loading flag and hides the progress bar.
 */
package com.sydabex.tel.base;

import android.app.ListActivity;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import com.sydabex.R;
import com.sydabex.common.SysDefs;
import com.sydabex.util.UIHelper;

import java.util.List;

public class BaseListActivity extends ListActivity implements
		OnScrollListener {
	public final static int MSG_NextPage = 1;
	protected int lastVisibleItemIndex = 0;// 当前可视的的最后一个item的索引号
	protected boolean isCanRequest = true;// 是否还可以请求数据（默认true，在请求完次页后，如无数据则设置为false）
	protected boolean isAccessingServer = false;// 是否正在请求服务器
	protected MyListAdapter adapter = null;// 适配器,用于获取当前页码
	
	public void onScrollStateChanged(AbsListView view,
			int scrollState) {
		if (adapter == null) {
			return;
		}
		Log.d("tel", "onScrollStateChanged");
		int adapterCount = adapter.getCount();
		// The branches are tested in order, so once the list end reaches SysDefs.MAX_ROW the
		// row-cap toast wins over the others.
		if (lastVisibleItemIndex >= SysDefs.MAX_ROW
				&& scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& lastVisibleItemIndex == adapterCount) {
			UIHelper.showToast(BaseListActivity.this, "查询已达最大行数，请缩小范围继续查询");
		} else if (!isCanRequest
				&& scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& lastVisibleItemIndex == adapterCount) {
			// 无数据，isCanRequest的值由请求完次页后更改
			UIHelper.showToast(BaseListActivity.this, "无更多数据");
		} else if (!isAccessingServer && isCanRequest
				&& scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& lastVisibleItemIndex == adapterCount) {
			// 如果有数据（isCanRequest）且当前没有正在请求访问服务器（isAccessingServer）
			// 加载下页（只需将下页的页码传递给访问服务器方法）
			Log.d("tel", "onScrollStateChanged--->load");
			findViewById(R.id.page_progessbar).setVisibility(View.VISIBLE);
			// Set before the request, so further idle events at the bottom start no duplicate load
			// until onNextPageLoaded resets it.
			isAccessingServer = true;
			onNextPage(adapter.getNextPage());
		}
	}

	/**
	 * First index plus visible count equals the adapter count only at the bottom; e.g. first 15
	 * plus 5 visible gives 20, matching 20 rows.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 计算最后可见条目的索引
        lastVisibleItemIndex = firstVisibleItem + visibleItemCount ;

	}

	public void onNextPage(int nextPage) {
		// 请求下一页数据方法（子类重写该方法）
	}

	public void onNextPageLoaded(List newDataList) {
		// 下页加载完毕后回调方法（在onNextPage()里执行请求）
		if (newDataList != null && newDataList.size() > 0) {
			// 如果有新数据
			adapter.setListData(newDataList);
			adapter.notifyDataSetChanged();
			adapter.setCurrentPage(adapter.getNextPage());
		} else {
			UIHelper.showToast(this, "已无更多数据..");
			// An empty or null page stops all further requests for the rest of this screen's life.
			isCanRequest = false;
		}

		findViewById(R.id.page_progessbar).setVisibility(View.GONE);
		isAccessingServer = false;
	}
}
