/*
 * Routes lifecycle, clicks and broadcasts to three abstract hooks: onCreate calls initViews,
 * onClick forwards to onClickView, and receiver forwards to handleBroadcast. Each subclass chooses
 * which actions receiver gets by registering it itself.
 */
package com.zm.DragonMarket.Activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public abstract class BaseActivity extends Activity implements View.OnClickListener {

	/**
	 * Forwards every received broadcast to handleBroadcast.
	 */
	protected BaseReceiver receiver = new BaseReceiver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate, so subclasses set their content view and listeners inside
		// initViews.
		initViews(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		onClickView(v);
	}

	protected abstract void initViews(Bundle savedInstanceState);

	protected abstract void handleBroadcast(Context context, Intent intent);

	protected abstract void onClickView(View v);

	protected class BaseReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			handleBroadcast(context, intent);
		}

	}
}
