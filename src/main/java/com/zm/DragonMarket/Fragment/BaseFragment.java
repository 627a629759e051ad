/*
 * Base fragment that gives subclasses a broadcast receiver forwarding every broadcast to their
 * handleBroadcast. It also provides helpers that release BaseViewParent views, either one at a
 * time or across a list. This class itself never registers the receiver.
 */
package com.zm.DragonMarket.Fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.zm.DragonMarket.view.BaseViewParent;

import java.util.List;

public abstract class BaseFragment extends Fragment {

	protected BaseReceiver receiver = new BaseReceiver();

	public void closeAll(List viewList) {
		for (int i = 0; i < viewList.size(); i++) {
			// Every element must be a BaseViewParent, or this cast throws.
			close((BaseViewParent) viewList.get(i));
		}
	}

	public void close(BaseViewParent view) {
		view.release();
	}

	protected abstract void handleBroadcast(Context context, Intent intent);

	protected class BaseReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			handleBroadcast(context, intent);
		}

	}
}
