/*
 * Binds a list of top-up records to rows of item_addmoney_record, reusing recycled row views.
 * getView shows a 1-based row number, time, content, amount and state, with null fields shown as
 * empty text. setListData appends later pages into the same list object the adapter was built
 * with, so callers must call notifyDataSetChanged afterwards.
 */
package com.sydabex.addmoneyrecord.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydabex.R;
import com.sydabex.addmoneyrecord.service.AddMoneyRecordInfo;

import java.util.ArrayList;

public class AddMoneyAdapter extends BaseAdapter{
	
	private ArrayList<AddMoneyRecordInfo> list = null;
	private LayoutInflater inflater = null;
	
	/**
	 * 构造器
	 */
	public AddMoneyAdapter(Context context,ArrayList<AddMoneyRecordInfo> list){
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}
	
	/**
	 * 设置数据
	 */
	public void setListData(ArrayList<AddMoneyRecordInfo> list){
		// Appends to the list passed to the constructor, so that caller's list grows as well; the
		// list must not be null.
		this.list.addAll(list);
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
		// The row position serves as the id, so ids follow list order rather than record identity.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewCache vc = null;
		// A new row is inflated only when there is no recycled view; a recycled view brings its
		// ViewCache back through its tag.
		if(null == convertView){
			convertView = inflater.inflate(R.layout.item_addmoney_record, null);
			vc = new ViewCache(convertView);
			convertView.setTag(vc);
		}else{
			vc = (ViewCache) convertView.getTag();
		}
		AddMoneyRecordInfo arinfo = list.get(position);
		// A null entry leaves the row showing the texts from the view's previous use.
		if(null != arinfo){
			String time = arinfo.getIntime();
			String content = arinfo.getContent(); 
			String money = arinfo.getMoney();
			String status = arinfo.getState();
			// The number is the position plus one, so position 0 shows "(1)".
			vc.getOrder().setText("("+(position+1)+")");
			vc.getTime().setText(time == null ? "" : time);
			vc.getContent().setText(content == null ? "" : content);
			vc.getMoney().setText(money == null ? "" : money);
			vc.getStatus().setText(status == null ? "" : status);
		}
		return convertView;
	}
	
	/**
	 * Looks up each TextView on first access and keeps it, so a row view does findViewById at most
	 * once per field.
	 */
	private class ViewCache{
		
		private TextView order = null;
		private TextView time = null;
		private TextView content = null;
		private TextView money = null;
		private TextView status = null;
		private View view = null;
		/**
		 * 构造器
		 */
		public ViewCache(View view) {
			super();
			this.view = view;
		}
		public TextView getOrder() {
			if(null == order){
				order = (TextView) view.findViewById(R.id.addmoney_order_item_id);
			}
			return order;
		}
		public TextView getTime() {
			if(null == time){
				time = (TextView) view.findViewById(R.id.addmoney_time_id);
			}
			return time;
		}
		public TextView getContent() {
			if(null == content){
				content = (TextView) view.findViewById(R.id.addmoney_content_id);
			}
			return content;
		}
		public TextView getMoney() {
			if(null == money){
				money = (TextView) view.findViewById(R.id.addmoney_money_id);
			}
			return money;
		}
		public TextView getStatus() {
			if(null == status){
				status = (TextView) view.findViewById(R.id.addmoney_state_content_id);
			}
			return status;
		}
		
	}

}
