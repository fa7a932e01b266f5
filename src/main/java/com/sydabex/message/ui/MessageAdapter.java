/*
 * Binds a list of MessageInfo records to list rows and lets the caller grow that list page by
 * page. The adapter keeps the caller's list, so setListData appends into that same list, and the
 * caller then calls notifyDataSetChanged to redraw. getView reuses recycled rows through a
 * ViewCache stored in each row's tag. It fills four text fields per row: a one-based order number,
 * the time, the content and the person.
 */
package com.sydabex.message.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydabex.R;
import com.sydabex.message.service.MessageInfo;

import java.util.ArrayList;

public class MessageAdapter extends BaseAdapter{
	
	/**
	 * Holds the caller's list by reference, so appends made through setListData also change the
	 * list the caller passed in.
	 */
	private ArrayList<MessageInfo> list = null;
	private LayoutInflater inflater = null;
	
	public MessageAdapter(Context context,ArrayList<MessageInfo> list){
		this.list = list;
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Appends rather than replaces, so each fetched page appears after the rows already shown;
	 * addAll throws on a null argument.
	 */
	public void setListData(ArrayList<MessageInfo> list){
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
		// The id is just the position, so it is not tied to any record.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewCache vc = null;
		// A null convertView means there is no recycled row, so a new one is inflated and its
		// ViewCache is kept as the tag so later reuse skips the lookups.
		if(view == null)
		{
			view = inflater.inflate(R.layout.item_message, null);
			vc = new ViewCache(view);
			view.setTag(vc);
		}else{
			vc = (ViewCache) convertView.getTag();
		}
		
		MessageInfo record = list.get(position);
		if (record != null){
			String time = record.getIntime();
			String content = record.getContent();
			String publisher = record.getPerson();
			// Numbering is one-based: position 0 shows (1) and position 9 shows (10).
			vc.getOrder().setText("(" + (position + 1) + ")");
			// Null fields are written as empty strings, so a recycled row does not keep the text
			// of its previous record.
			vc.getTime().setText(time == null ? "" : time);
			vc.getContent().setText(content == null ? "" : content);
			vc.getPublisher().setText(publisher == null ? "" : publisher);
		}
		return view;
	}
	
	/**
	 * Finds each TextView on first use and keeps it, so findViewById runs at most once per field
	 * for each inflated row.
	 */
	private class ViewCache 
	{
		private View view;
		private TextView order;
		private TextView time;
		private TextView content;
		private TextView publisher;
		public ViewCache(View view) {
			this.view = view;
		}
		
		public TextView getOrder() {
			if(order == null)
				order = (TextView) view.findViewById(R.id.message_order_item_id);
			return order;
		}

		public TextView getTime() {
			if(time == null)
				time = (TextView) view.findViewById(R.id.message_publishTime_id);
			return time;
		}
		
		public TextView getContent() {
			if(content == null)
				content = (TextView) view.findViewById(R.id.message_content_id);
			return content;
		}
		
		public TextView getPublisher() {
			if(publisher == null)
				publisher = (TextView) view.findViewById(R.id.message_publisher_id);
			return publisher;
		}
	}
}
