/*
 * Supplies bill records to a list view, one inflated item_bill_record row per entry. Each row
 * shows a 1-based ordinal, and its time, content, money and out-money texts are found once per row
 * view through a ViewCache kept in the view's tag. setListData appends a new page onto the same
 * list, and the caller then notifies the adapter.
 */
package com.sydabex.bill.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydabex.R;
import com.sydabex.gateway.system.AccountInfo;

import java.util.ArrayList;

public class BillAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	/**
	 * This is the caller's own list object, and setListData appends into it.
	 */
	private ArrayList<AccountInfo> list;

	public BillAdapter(Context context, ArrayList<AccountInfo> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	public void setListData(ArrayList<AccountInfo> data) {
		// Appends without notifying, so the caller must call notifyDataSetChanged afterwards, as
		// BillListActivity does.
		list.addAll(data);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id.
		return position;
	}

	/**
	 * Holds one row view and looks up each TextView only on first use, then reuses it on later
	 * binds of that view.
	 */
	private class ViewCache {
		
		private View view;
		private TextView order;
		private TextView time;
		private TextView content;
		private TextView money;
		private TextView expenses;
		
		public ViewCache(View view) {
			this.view = view;
		}

		public TextView getOrder() {
			if(order == null) {
				order = (TextView) view.findViewById(R.id.account_order_item_id);
			}
			return order;
		}
		
		public TextView getTime() {
			if(time == null) {
				time = (TextView) view.findViewById(R.id.account_time_id);
			}
			return time;
		}

		public TextView getContent() {
			if(content == null) {
				content = (TextView) view.findViewById(R.id.account_content_id);
			}
			return content;
		}

		public TextView getMoney() {
			if(money == null) {
				money = (TextView) view.findViewById(R.id.account_money_id);
			}
			return money;
		}

		public TextView getExpenses() {
			if(expenses == null) {
				expenses = (TextView) view.findViewById(R.id.account_expenses_id);
			}
			return expenses;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewCache vc;
		View view = convertView;
		// A fresh row is inflated only when no recycled view is given, and its cache is stored in
		// the tag so a recycled view skips the lookups.
		if (convertView == null) {
			view = inflater.inflate(R.layout.item_bill_record, null);
			vc = new ViewCache(view);
			view.setTag(vc);
		} else {
			vc = (ViewCache) convertView.getTag();
		}
		
		AccountInfo info = list.get(position);
		if(info != null) {
			String time = info.getIntime();
			String content = info.getContent();
			String money = info.getMoney();
			String expenses = info.getOutmoney();
			
			// Position 0 is shown as "(1)" and position 9 as "(10)".
			vc.getOrder().setText("(" + (position+1) + ")");
			// A null field is shown as empty text.
			vc.getTime().setText(time==null?"":time);
			vc.getContent().setText(content==null?"":content);
			vc.getMoney().setText(money==null?"":money);
			vc.getExpenses().setText(expenses==null?"":expenses);
		}
		
		return view;
	}
}
