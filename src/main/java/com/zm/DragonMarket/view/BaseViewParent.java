/*
 * Base for panels inflated from a layout inside a host activity. Subclasses find their views in
 * rootView and report back through listener. They also receive broadcasts through the shared
 * receiver, which they register themselves and must unregister in release.
 */
package com.zm.DragonMarket.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.zm.DragonMarket.callback.ResultListener;

import java.util.List;

/**
 * A screen part shown over another screen: it inflates its layout into rootView and reports to
 * its listener.
 */
public class BaseViewParent {

	protected Activity activity;
	/**
	 * The same object as activity, kept under a second name.
	 */
	protected Activity context;
	protected ResultListener listener;
	protected View rootView;

	/**
	 * Forwards every received broadcast to onReceive; the subclasses register it.
	 */
	protected BaseReceiver receiver = new BaseReceiver();

	public BaseViewParent(Activity activity, ResultListener listener, int layoutId) {
		this.activity = activity;
		this.context = activity;
		this.listener = listener;
		// Inflated without a parent, so the caller must add getView to its own layout.
		rootView = activity.getLayoutInflater().inflate(layoutId, null);
	}

	public View getView() {
		return rootView;
	}

	public void release() {
	}

	/**
	 * Each element must be a BaseViewParent.
	 */
	protected void releaseAll(List viewList) {
		// Calls release on each panel; an element of any other type throws ClassCastException.
		for (int i = 0; i < viewList.size(); i++) {
			((BaseViewParent) viewList.get(i)).release();
		}
	}

	protected void onReceive(Context context, Intent intent) {
	}

	protected class BaseReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			BaseViewParent.this.onReceive(context, intent);
		}

	}
}
