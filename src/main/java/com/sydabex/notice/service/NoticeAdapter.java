/*
 * Binds a list of NoticeInfo to rows inflated from notice_list_item, showing each notice's title
 * and publication time. getView reuses recycled rows and keeps a ViewCache in each row's tag, so
 * each TextView is looked up at most once per row view. Count, items and ids are read straight
 * from the list passed in, and an item's id is its position.
 */
package com.sydabex.notice.service;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sydabex.R;

import java.util.List;

public class NoticeAdapter extends ArrayAdapter<NoticeInfo> {
    private List<NoticeInfo> list;
    private LayoutInflater inflater;
    
    public NoticeAdapter(Context context,  List<NoticeInfo> list)    {
        super(context, 0, list);
        this.list = list;
        this.inflater = LayoutInflater.from(context);
    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public NoticeInfo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

  @Override
    public View getView(int pos, View v, ViewGroup parent) {
        ViewCache vc;
        if (v == null) {
            // A new row is inflated only when the ListView has no recycled view; its ViewCache
            // stays attached through setTag for later reuse.
            v = inflater.inflate(R.layout.notice_list_item, null);
            vc = new ViewCache(v);
            v.setTag(vc);
        } 
        else {
            vc = (ViewCache) v.getTag();
        } 
        NoticeInfo notice = list.get(pos);
        // A null entry leaves a recycled row showing the text from whatever notice it displayed
        // before.
        if(notice != null){
        	vc.getTitle().setText(notice.getTitle());
        	vc.getTime().setText(notice.getIntime());
        }
        return v;
    }
    /**
     * Looks up each TextView lazily on first access and then returns the stored reference.
     */
    private class ViewCache {
    	private View v;
    	private TextView title;
    	private TextView time;
    	
    	public ViewCache(View v){
    		this.v = v;
    	}
    	public TextView getTitle(){
    		if(title == null){
    			title = (TextView)(v.findViewById(R.id.txtTitle));
    		}
    		return title;
    	}
    	public TextView getTime(){
    		if(time == null){
    			time = (TextView)(v.findViewById(R.id.txtTime));
    		}
    		return time;
    	}

    }
}
