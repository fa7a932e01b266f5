/*
 * Binds RechargeRecord rows to item views for a list. It keeps the caller's list by reference and
 * appends later pages to it. Row views are recycled, and each one carries a ViewCache tag that
 * looks up its TextViews the first time they are used.
 */
package com.sydabex.charge.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydabex.R;
import com.sydabex.charge.service.RechargeRecord;

import java.util.ArrayList;

public class RecordAdapter extends BaseAdapter {

	/**
	 * The caller's list is held as is, not copied, so setListData also grows the caller's list.
	 */
	private ArrayList<RechargeRecord> list;
	private LayoutInflater inflater = null;

	public RecordAdapter(Context context, ArrayList<RechargeRecord> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Appends rather than replaces; the caller must then call notifyDataSetChanged for the list to
	 * redraw.
	 */
	public void setListData(ArrayList<RechargeRecord> listData) {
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
		// The position doubles as the id, so ids are not stable across data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewCache vc = null;
		View view;
		// Only newly inflated views get a cache; recycled views reuse the one in their tag.
		if (convertView == null) {
			view = inflater.inflate(R.layout.item_charge_record, null);
			vc = new ViewCache(view);
			view.setTag(vc);
		} else {
			view = convertView;
			vc = (ViewCache) view.getTag();
		}
		RechargeRecord entity = list.get(position);
		if (entity != null) {
			// Example: position 0 shows "(1)".
			vc.getOrder().setText("(" + (position + 1) + ")");
			vc.getPhoneNumber().setText(
					entity.getTelephone() == null ? "" : entity.getTelephone());
			vc.getChargeMoney().setText(
					entity.getMoney() == null ? "" : entity.getMoney());
			// Unlike the other fields, intime is passed without a null check.
			vc.getSubmitTime().setText(entity.getIntime());
			vc.getCompleteTime().setText(
					entity.getOktime() == null ? "" : entity.getOktime());
			vc.getState().setText(entity.getState() == null ? "" : entity.getState());
		}
		return view;
	}

	/**
	 * Lazily finds and keeps each TextView of one row view, so findViewById runs at most once per
	 * field per view.
	 */
	private class ViewCache {
		private View view;
		private TextView order;
		private TextView phoneNumber;
		private TextView chargeMoney;
		private TextView submitTime;
		private TextView completeTime;
		private TextView state;

		public ViewCache(View v) {
			view = v;
		}

		public TextView getOrder() {
			if (this.order == null) {
				this.order = (TextView) view.findViewById(R.id.id_order_chargeItem);
			}
			return this.order;
		}

		public TextView getPhoneNumber() {
			if (this.phoneNumber == null) {
				this.phoneNumber = (TextView) view.findViewById(R.id.id_phone_number);
			}
			return this.phoneNumber;
		}
		
		public TextView getChargeMoney() {
			if(this.chargeMoney == null){
				this.chargeMoney = (TextView) view.findViewById(R.id.id_charge_money);
			}
			return this.chargeMoney;
		}
		
		public TextView getSubmitTime() {
			if(this.submitTime == null){
				this.submitTime = (TextView) view.findViewById(R.id.id_submit_time);
			}
			return this.submitTime;
		}
		
		public TextView getCompleteTime() {
			if(this.completeTime == null){
				this.completeTime = (TextView) view.findViewById(R.id.id_complete_time);
			}
			return this.completeTime;
		}
		
		public TextView getState() {
			if(this.state == null){
				this.state = (TextView) view.findViewById(R.id.id_state_content);
			}
			return this.state;
		}
		
	}
}
