/*
 * Shows order rows in a list view, one inflated item layout per row. The adapter works directly on
 * the list it is given and appends later pages to it. Each row view carries a ViewCache in its
 * tag, so its text views are looked up once and reused when Android recycles the row.
 */
package com.sydabex.orders.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydabex.R;
import com.sydabex.orders.service.OrderInfo;

import java.util.ArrayList;

public class OrderAdapter extends BaseAdapter {

    /**
     * This is the caller's list itself, not a copy. getCount, getItem and getView all read it, so
     * it must not be null.
     */
    private ArrayList<OrderInfo> list = null;

    private LayoutInflater inflater = null;

    public OrderAdapter(Context context, ArrayList<OrderInfo> list) {

        this.list = list;
        this.inflater = LayoutInflater.from(context);

    }

    /**
     * Appends rather than replaces, so earlier pages stay on screen. The caller must call
     * notifyDataSetChanged afterwards for the list view to redraw.
     */
    public void setListData(ArrayList<OrderInfo> listData) {
        this.list.addAll(listData);
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public Object getItem(int position) {
        return this.list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, and since rows are only appended, a row's id stays the same.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewCache cache = null;

        // A null convertView means there is no row to recycle, so one is inflated and given a new
        // cache. A recycled row already carries its cache in the tag.
        if (view == null) {
            view = this.inflater.inflate(R.layout.item_order_query, null);
            cache = new ViewCache(view);
            view.setTag(cache);
        } else {
            cache = (ViewCache) view.getTag();
        }

        OrderInfo oi = this.list.get(position);

        if (oi != null) {
            String account = oi.getAccount();
            int deal_money = oi.getDeal_money();
            int money = oi.getMoney();
            String intime = oi.getIntime();
            int number = oi.getNumber();
            String status = oi.getStatus();

            // The shown sequence is one-based: position 0 reads (1), and position 9 reads (10).
            cache.getSequence().setText("(" + (position + 1) + ")");
            // Null strings show as empty text. The int fields become text by string concatenation,
            // so zero shows as 0.
            cache.getAccount().setText(account == null ? "" : account);
            cache.getDeal_money().setText(deal_money + "");
            cache.getMoney().setText(money + "");
            cache.getIntime().setText(intime == null ? "" : intime);
            cache.getNumber().setText(number + "");
            cache.getStatus().setText(status == null ? "" : status);
            cache.getProductName().setText(
                    oi.getProductName() == null ? "" : oi.getProductName());
        }

        return view;
    }

    /**
     * Holds one row view and fetches each of its text views by id the first time its getter is
     * called, keeping the result for later calls on that row.
     */
    private class ViewCache {

        private View view = null;
        private TextView sequence;
        private TextView account;
        private TextView deal_money;
        private TextView money;
        private TextView number;
        private TextView status;
        private TextView intime;
        private TextView productName;

        public ViewCache(View view) {
            this.view = view;
        }

        public TextView getSequence() {
            // After the first call, this returns the stored view without another lookup.
            if (sequence == null) {
                this.sequence = (TextView) this.view
                        .findViewById(R.id.orderListItem_id_sequence);
            }
            return this.sequence;
        }

        public TextView getAccount() {
            if (account == null) {
                this.account = (TextView) this.view
                        .findViewById(R.id.orderListItem_id_account);
            }
            return this.account;
        }

        public TextView getDeal_money() {
            if (deal_money == null) {
                this.deal_money = (TextView) this.view
                        .findViewById(R.id.orderListItem_id_deal_money);
            }
            return this.deal_money;
        }

        public TextView getMoney() {
            if (money == null) {
                this.money = (TextView) this.view.findViewById(R.id.orderListItme_id_money);
            }
            return this.money;
        }

        public TextView getNumber() {
            if (number == null) {
                this.number = (TextView) this.view.findViewById(R.id.orderListItme_id_number);
            }
            return this.number;
        }

        public TextView getStatus() {
            if (status == null) {
                this.status = (TextView) this.view.findViewById(R.id.orderListItme_id_status);
            }
            return status;
        }

        public TextView getIntime() {
            if (intime == null) {
                this.intime = (TextView) this.view
                        .findViewById(R.id.orderListItme_id_intime);
            }
            return this.intime;
        }

        public TextView getProductName() {
            if (productName == null) {
                this.productName = (TextView) this.view
                        .findViewById(R.id.orderListItem_id_productName);
            }
            return productName;
        }

    }
}
