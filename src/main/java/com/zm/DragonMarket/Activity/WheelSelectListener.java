/*
 * Handles taps on the delivery-hour wheel: a tap on an index inside hourItems picks the delivery
 * time and closes the popup, while out-of-range indexes are ignored.
 */
package com.zm.DragonMarket.Activity;

import kankan.wheel.widget.OnWheelClickedListener;
import kankan.wheel.widget.WheelView;

class WheelSelectListener implements OnWheelClickedListener {
	final PostOrderActivity postOrderActivity;

	WheelSelectListener(PostOrderActivity activity) {
		this.postOrderActivity = activity;
	}

	@Override
	public void onItemClicked(WheelView wheel, int index) {
		if ((index >= 0) && (index < postOrderActivity.hourItems.size())) {
			postOrderActivity.pickDeliverTime();
			postOrderActivity.deliverTimePopup.dismiss();
		}
	}
}
