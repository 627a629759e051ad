/*
 * Keeps a ShowAdapter reference. Clicking does nothing, so the attached view only absorbs clicks.
 */
package com.zm.DragonMarket.Adapter;

import android.view.View;

class ShowHeaderClickListener implements View.OnClickListener {

	ShowHeaderClickListener(ShowAdapter adapter) {
		super();
		this.adapter = adapter;
	}

	@Override
	public void onClick(View view) {
	}

	final ShowAdapter adapter;
}
