/*
 * Stores a ShowAdapter reference. Its click handler is empty, so clicks end here unused.
 */
package com.zm.DragonMarket.Adapter;

import android.view.View;

class ShowItemClickListener implements View.OnClickListener {

	ShowItemClickListener(ShowAdapter adapter) {
		super();
		this.adapter = adapter;
	}

	@Override
	public void onClick(View view) {
	}

	final ShowAdapter adapter;
}
