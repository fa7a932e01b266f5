/*
 * Lets the user pick a time range and order type, then runs the order query and opens the list
 * screen with the first page. onClick validates the times and copies them, the type and the
 * AppInfo key into the shared OrderHelper. QueryTask calls the service off the main thread and
 * posts message 0. showResult then runs on the main thread and turns the result into a toast or an
 * OrderListActivity launch.
 */
package com.sydabex.orders.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.sydabex.R;
import com.sydabex.common.CConstants;
import com.sydabex.gateway.GateWayCallResult;
import com.sydabex.orders.service.OrderHelper;
import com.sydabex.orders.service.OrderInfo;
import com.sydabex.orders.service.OrderQueryService;
import com.sydabex.util.AppInfo;
import com.sydabex.util.DateTimeUtil;
import com.sydabex.util.StringHelper;
import com.sydabex.util.UIHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class OrderQueryActivity extends Activity implements View.OnClickListener {

    private EditText order_begin_time = null;
    private EditText order_end_time = null;
    private Spinner order_pro_type = null;
    private Button order_btn = null;

    private String begin_time = "";
    private String end_time = "";
    /**
     * Holds the text of the chosen spinner item, which is sent as the request's pro_type. It stays
     * empty until a selection is reported.
     */
    private String order_type = "";

    /**
     * Cleared after each toast so a later successful query is not reported as an error.
     */
    private String tips = "";

    private GateWayCallResult callResult = null;
    /**
     * Starts empty. A successful query replaces it with the service's list, which is handed on to
     * OrderListActivity.
     */
    private ArrayList<OrderInfo> order_list = null;

    private MyHandler handler = new MyHandler(this);

    private OrderHelper helper = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_order_query);
        this.helper = OrderHelper.getInstance();
        this.order_list = new ArrayList<OrderInfo>();

        this.order_begin_time = (EditText) findViewById(R.id.OrderQuery_beginTime_eidtText);
        this.order_begin_time.setText(StringHelper.getTodatAtTime());
        this.order_end_time = (EditText) findViewById(R.id.OrderQuery_endTime_eidtText);
        this.order_end_time.setText(StringHelper.getTodataLastTime());
        this.order_pro_type = (Spinner) findViewById(R.id.OrderQuery_proType_spinner);

        this.order_pro_type.setOnItemSelectedListener(orderTypeListener);
        ArrayAdapter<CharSequence> orderType = ArrayAdapter.createFromResource(
                this, R.array.Order_Pro_Type,
                android.R.layout.simple_spinner_item);
        orderType
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        this.order_pro_type.setAdapter(orderType);

        this.order_btn = (Button) findViewById(R.id.OrderQuery_query_btn);
        this.order_btn.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        this.begin_time = this.order_begin_time.getText().toString().trim();
        this.end_time = this.order_end_time.getText().toString().trim();

        // Nothing is sent unless DateTimeUtil accepts the two times, and the helper is filled only
        // then.
        if (DateTimeUtil.checkDateTime(this, this.begin_time, this.end_time)) {
            this.helper.setBeginTime(this.begin_time);
            this.helper.setEndTime(this.end_time);
            this.helper.setOrder_type(this.order_type);
            // The key comes from AppInfo, the same source OrderQueryService uses to decrypt the
            // reply.
            this.helper.setDes3Key(AppInfo.getInstance().getDes3Key());

            // The 0 becomes the message code that the handler maps to showResult.
            new QueryTask().execute(0);
        }

    }

    android.widget.AdapterView.OnItemSelectedListener orderTypeListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                int position, long id) {
            // Uses the item's text, not its index.
            OrderQueryActivity.this.order_type = OrderQueryActivity.this.order_pro_type
                    .getItemAtPosition(position).toString();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // empty
        }

    };

    /**
     * Runs on QueryTask's background thread. The request carries whatever page the shared helper
     * currently holds.
     */
    private void submit2Server() {
        String request_xml = this.helper.buildRequestData();
        OrderQueryService service = new OrderQueryService();
        this.callResult = service.orderQuery(this, request_xml);
    }

    private void showResult() {

        // Null from the service means the reply could not be read. A failure with the network
        // error code gets its own tip, and others show the code and its translated text.
        if (callResult == null) {
            this.tips = "为游戏交费时发生错误，请联系系统管理员";
        } else if (callResult.isSuccess()) {
            this.order_list = (ArrayList<OrderInfo>) callResult.getData();
        } else {
            if (CConstants.NETWORK_ERROR.equals(callResult.getRescode())) {
                this.tips = "由于网络原因，获取游戏列表失败，请稍后重试...";
            } else {
                this.tips = "获取游戏列表失败：\n" + "错误码：" + callResult.getRescode() + "\n"
                        + "错误信息：" + CConstants.tranResCode(callResult.getRescode());
            }
        }

        // A tip wins over rows. With no tip, rows open the list screen, and an empty result shows
        // a no-records toast.
        if (!StringHelper.isBlank(tips)) {
            UIHelper.showToast(this, tips);
            tips = "";
        } else if (this.order_list != null && this.order_list.size() > 0) {

            Intent intent = new Intent(this, OrderListActivity.class);
            // OrderListActivity reads this list back under the same key as its first page.
            intent.putExtra("result", this.order_list);
            startActivity(intent);
        } else {
            UIHelper.showToast(this, "暂无记录");
        }
    }

    private static class MyHandler extends Handler {

        WeakReference<OrderQueryActivity> wReference = null;

        public MyHandler(OrderQueryActivity activity) {
            this.wReference = new WeakReference<OrderQueryActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Held weakly so a queued message does not keep a closed activity alive.
            OrderQueryActivity theActivity = this.wReference.get();

            switch (msg.what) {
            case 0:
                theActivity.showResult();
                break;
            }
        }

    }

    private class QueryTask extends AsyncTask<Integer, Void, Void> {

        /**
         * Created when the task is built on the main thread, shown in onPreExecute and dismissed
         * in onPostExecute, around the background query.
         */
        ProgressDialog dialog = new ProgressDialog(OrderQueryActivity.this);

        @Override
        protected Void doInBackground(Integer... params) {
            submit2Server();
            handler.sendEmptyMessage(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            if (!this.dialog.isShowing()) {
                this.dialog.setTitle("提示");
                this.dialog.setMessage("正在为您提交数据，请稍后...");
                this.dialog.show();
            }

        }

    }

}
