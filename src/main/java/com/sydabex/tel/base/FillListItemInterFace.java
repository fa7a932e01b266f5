/*
 * Callback that fills a list row view from the data object at a given position.
 */
package com.sydabex.tel.base;

import android.view.View;

public interface FillListItemInterFace {
	public void fillData(int position, View convertView, Object object);
}
