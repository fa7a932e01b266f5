/*
 * Shows the order list and loads further pages as the user scrolls. The first page arrives in the
 * launching intent: InitOrderListTask reads it off the main thread and posts message 0, whose
 * showResult builds the adapter. When scrolling stops with the last row visible, GetOrderDataTask
 * fetches the next page in the background and posts PAGE_NOTIFYDATACHANGED, whose pageDataChanged
 * appends it. Page numbers live in the shared OrderHelper, so the back key resets its current
 * page.
 */
package com.sydabex.orders.ui;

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
import com.sydabex.common.CConstants;
import com.sydabex.common.SysDefs;
import com.sydabex.gateway.GateWayCallResult;
import com.sydabex.orders.service.OrderHelper;
import com.sydabex.orders.service.OrderInfo;
import com.sydabex.orders.service.OrderQueryService;
import com.sydabex.util.StringHelper;
import com.sydabex.util.UIHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class OrderListActivity extends ListActivity implements AbsListView.OnScrollListener {

    private OrderHelper helper = null;

    private View p_view = null;

    /**
     * Created with the activity on the main thread, so messages sent from background tasks are
     * handled there.
     */
    private MyHandler handler = new MyHandler(this);

    private ArrayList<OrderInfo> order_list = null;

    private OrderAdapter adapter = null;

    /**
     * One past the last visible row. First 10 with 8 visible gives 18, which equals the adapter
     * count when the list's last row is on screen.
     */
    private int lastVisibleItemIndex = 0;

    private boolean isMax = false;
    /**
     * Goes false for good once a page comes back empty or failed, or once the row limit tip has
     * been shown.
     */
    private boolean isRequest = true;
    /**
     * True while a page request is in flight, so idle events during it start nothing.
     */
    private boolean isAccessingServer = false;

    private GateWayCallResult result = null;

    private String tips = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_list_view);
        this.helper = OrderHelper.getInstance();
        this.p_view = findViewById(R.id.page_progessbar);

        this.getListView().setOnScrollListener(this);

        new InitOrderListTask().execute(0);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        this.lastVisibleItemIndex = firstVisibleItem + visibleItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // No adapter when the first page brought no orders, so there is nothing to page.
        if (this.adapter == null) {
            return;
        }
        int adapterCount = this.adapter.getCount();

        // Loads more only when the scroll has settled with the last row showing and paging is
        // still allowed.
        if (!this.isMax && !this.isAccessingServer
                && this.isRequest && scrollState == SCROLL_STATE_IDLE && lastVisibleItemIndex == adapterCount) {
            this.p_view.setVisibility(View.VISIBLE);
            // Set here on the main thread, so a second idle event before the task runs starts no
            // second request for the same page.
            this.isAccessingServer = true;
            new GetOrderDataTask().execute(SysDefs.PAGE_NOTIFYDATACHANGED);
            // Checked after the request starts, so reaching the row limit stops paging only on a
            // later idle event.
            this.isMax = isMax();
        } else if (this.isMax && this.isRequest) {
            this.tips = "查询已达最大行数，请缩小范围继续查询";
            this.isRequest = false;
            // Message 0 runs showResult, which shows the non-blank tip in a dialog.
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Runs on a background thread, and its results reach pageDataChanged through the handler.
     */
    private void submit2Server() {
        // Cleared first, so a failed page leaves no list and pageDataChanged shows the tip
        // instead of adding the previous page's rows again.
        this.order_list = null;
        String request_xml = helper.buildRequestData();
        OrderQueryService service = new OrderQueryService();
        this.result = service.orderQuery(this, request_xml);

        if (result == null) {
            this.tips = "为游戏交费时发生错误，请联系系统管理员";
        } else if (result.isSuccess()) {
            this.order_list = (ArrayList<OrderInfo>) result.getData();
        } else {
            if (CConstants.NETWORK_ERROR.equals(result.getRescode())) {
                this.tips = "由于网络原因，获取游戏列表失败，请稍后重试...";
            } else {
                this.tips = "获取游戏列表失败：\n" + "错误码：" + result.getRescode() + "\n" + "错误信息："
                        + CConstants.tranResCode(result.getRescode());
            }
        }
    }

    /**
     * Runs off the main thread from InitOrderListTask. The query screen already fetched the first
     * page, so the current page moves on to the next one.
     */
    private void getDataFromLastActivity() {
        this.order_list = (ArrayList<OrderInfo>) getIntent()
                .getSerializableExtra("result");
        // 设置当前页码
        this.helper.setCurrentPage(this.helper.getNextPage());
    }

    private void showResult() {
        if (!StringHelper.isBlank(tips)) {
            UIHelper.AlertDialog(OrderListActivity.this, tips);
            tips = "";
        } else if (this.order_list != null && this.order_list.size() > 0) {
            this.adapter = new OrderAdapter(this, this.order_list);
            setListAdapter(this.adapter);
        }

    }

    private void pageDataChanged() {
        if (this.order_list != null && this.order_list.size() > 0) {
            this.adapter.setListData(this.order_list);
            this.adapter.notifyDataSetChanged();
            // The page moves on only when rows arrived. An empty or failed page stops paging
            // instead.
            this.helper.setCurrentPage(this.helper.getNextPage());
            this.isAccessingServer = true;
        } else {
            UIHelper.showToast(this, StringHelper.isBlank(tips) ? "已无更多数据.." : tips);
            this.isRequest = false;
        }

        this.p_view.setVisibility(View.GONE);
        this.isAccessingServer = false;
    }

    private static class MyHandler extends Handler {

        WeakReference<OrderListActivity> wReference = null;

        public MyHandler(OrderListActivity activity) {
            this.wReference = new WeakReference<OrderListActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Held weakly so a pending message does not keep a finished activity in memory.
            OrderListActivity theActivity = this.wReference.get();

            switch (msg.what) {
            case 0:
                theActivity.showResult();
                break;

            case SysDefs.PAGE_NOTIFYDATACHANGED:
                theActivity.pageDataChanged();
                break;
            }
        }

    }

    private class GetOrderDataTask extends AsyncTask<Integer, Void, Void> {

        @Override
        protected Void doInBackground(Integer... params) {
            isAccessingServer = true;
            submit2Server();
            handler.sendEmptyMessage(params[0]);
            return null;
        }
    }

    private class InitOrderListTask extends AsyncTask<Integer, Void, Void> {

        /**
         * Created when the task is built on the main thread, shown before the background work and
         * dismissed after it.
         */
        ProgressDialog dialog = new ProgressDialog(OrderListActivity.this);

        @Override
        protected Void doInBackground(Integer... params) {
            getDataFromLastActivity();
            handler.sendEmptyMessage(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (this.dialog.isShowing())
                this.dialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.dialog.setMessage(getResources().getText(R.string.dialog_loading));
            this.dialog.show();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // Resets the shared helper, which outlives this screen, so the next query does not
            // start from this list's page.
            this.helper.setCurrentPage(0);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * True once the visible rows run past SysDefs.MAX_ROW.
     */
    public boolean isMax() {
        return this.lastVisibleItemIndex > SysDefs.MAX_ROW;
    }

}
