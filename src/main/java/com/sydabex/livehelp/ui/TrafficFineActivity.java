/*
 * Only displays the livehelp_newnet layout; it attaches no behaviour of its own.
 */
package com.sydabex.livehelp.ui;

import android.app.Activity;
import android.os.Bundle;

import com.sydabex.R;

public class TrafficFineActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.livehelp_newnet);
	}



}
