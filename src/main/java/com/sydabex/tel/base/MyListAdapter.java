/*
 * List adapter whose data grows one page at a time. It keeps its own list, reuses row views when
 * it can, and hands each row to the context, which must implement FillListItemInterFace, to fill
 * in. It also tracks the current page, so getNextPage returns currentPage + 1.
 */
package com.sydabex.tel.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页列表适配器：每行由context（FillListItemInterFace）填充
 */
public class MyListAdapter extends BaseAdapter {
	private Context context;
	private int layoutId;
	/**
	 * The adapter's own list, so later appends do not touch the caller's list.
	 */
	private List<Object> listData = new ArrayList<Object>();
	private int currentPage = 0;

	public MyListAdapter(Context context, int layoutId, List data) {
		this.context = context;
		this.layoutId = layoutId;
		if (data != null)
			listData.addAll(data);
	}

	/** 追加一页数据 */
	public void setListData(List data) {
		// Unlike the constructor, a null list here throws NullPointerException. The adapter does
		// not redraw by itself after an append.
		listData.addAll(data);
	}

	public int getNextPage() {
		// currentPage starts at 0, so the first page requested is 1.
		return currentPage + 1;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null)
			view = LayoutInflater.from(context).inflate(layoutId, parent, false);
		((FillListItemInterFace) context).fillData(position, view, getItem(position));
		return view;
	}
}
