/*
 * Stores the Android Context passed to its constructor in a private field.
 */
package com.sydabex.proxy.service;

import android.content.Context;

public class ProxyService {
	
	private Context _context = null;

	public ProxyService(Context context) {
		_context = context;
	}

}
