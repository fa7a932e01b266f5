/*
 * Adapts a list of GameInfo to list rows showing an order number, the game name and an image
 * fetched through RemoteImageHelper. Rows are recycled: a new row is inflated only when no
 * convertView is offered. Each row keeps a ViewCache in its tag, so its child views are looked up
 * only once.
 */
package com.sydabex.games.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydabex.R;
import com.sydabex.games.service.GameInfo;
import com.sydabex.net.RemoteImageHelper;

import java.util.ArrayList;

public class GamesListViewAdapter extends BaseAdapter {
	
	private ArrayList<GameInfo> list = null;
	private LayoutInflater inflater = null;
	private RemoteImageHelper lazyImageHelper = null;
	
	public GamesListViewAdapter(Context ctx,ArrayList<GameInfo> list){
		this.list = list;
		inflater = LayoutInflater.from(ctx);
		lazyImageHelper = new RemoteImageHelper();
	}
	
	/**
	 * Appends to the same list object that was given to the constructor, so the caller's list
	 * grows as well.
	 */
	public void setListData(ArrayList<GameInfo> list){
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
		// The position doubles as the id, so ids follow list order rather than the game.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewCache vc = null;
		if(convertView==null){
			view = inflater.inflate(R.layout.item_games, null);
			vc = new ViewCache(view);
			view.setTag(vc);
		}else{
			vc = (ViewCache) convertView.getTag();
		}
		GameInfo info = list.get(position);
		if(info != null){
			String name = info.getName();
			String imageUrl = info.getUrl();
			ImageView imageView = vc.getImage();
			lazyImageHelper.loadImage(imageView, imageUrl);
			// Display numbers start at one: position 0 shows "(1)".
			vc.getOrder().setText("("+(position+1)+")");
			vc.getName().setText(name);
		}
		return view;
	}
	
	// lazily looks up and caches the child views of a list item
	private class ViewCache{
		private View view;
		private TextView order;
		private ImageView image;
		private TextView name;
		public ViewCache(View view){
			this.view = view;
		}
		public TextView getOrder() {
			if(order==null){
				order = (TextView) view.findViewById(R.id.game_order);
			}
			return order;
		}
		public ImageView getImage() {
			if(image==null){
				image = (ImageView) view.findViewById(R.id.game_image);
			}
			return image;
		}
		public TextView getName() {
			if(name==null){
				name = (TextView) view.findViewById(R.id.game_name);
			}
			return name;
		}
	}
}
