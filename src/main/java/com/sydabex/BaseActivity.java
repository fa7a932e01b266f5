/*
 * Shared base for grid-menu screens: subclasses fill a list of item maps with addImageItem, bind
 * it to a grid, and attach ItemClickListener, which reads the stored class back out of the clicked
 * map and starts that activity. The Back key is intercepted here for every subclass.
 */
package com.sydabex;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.sydabex.util.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 封装了一些公共方法
 * 
 */
public abstract class BaseActivity extends Activity {

	/**
	 * Number of grid cells a subclass builds; ChargeMainActivity loops from 1 to this value.
	 */
	protected static final int ITEM_MAX_COUNT = 12;

	// 每个格子显示的图像、文字和点击时触发的事件
	protected void addImageItem(ArrayList<HashMap<String, Object>> lstImageItem, int image, String text, Class<?> cla) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("ItemImage", image);
		map.put("ItemText", text);
		map.put("Claz", cla);
		lstImageItem.add(map);
	}

	class ItemClickListener implements AdapterView.OnItemClickListener {
		private Activity activity;

		public ItemClickListener(Activity mainActivity) {
			this.activity = mainActivity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			@SuppressWarnings("unchecked")
			HashMap<String, Object> item = (HashMap<String, Object>) parent.getItemAtPosition(position);

			// An entry whose "Claz" value is null makes the click do nothing.
			Class<?> cla = (Class<?>) item.get("Claz");
			if (cla != null) {
				Intent intent = new Intent(activity, cla);
				// This is the enclosing BaseActivity's startActivity; the activity passed to the
				// constructor only serves as the Intent's context.
				startActivity(intent);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Returning true consumes Back, so the default finish never runs and UIHelper.logoutDialog
		// takes over.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			UIHelper.logoutDialog(this);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}
	
}
