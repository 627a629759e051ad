/*
 * Lists coupon records, held as Account objects, as styled coupon cards. getItem and getItemId
 * guard against a null or empty list and out-of-range positions, and return null or 0 in those
 * cases. getView inflates a new row on each call. A position at or past the list's end gets the
 * item_not_use_coupon row. Any other position gets an item_coupon card filled from its Account:
 * the background is chosen by state and selection, the dates are formatted through
 * CommonUtils.formatDateLabel, and the amount is chosen by type.
 */
package com.zm.DragonMarket.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zm.DragonMarket.R;
import com.zm.DragonMarket.model.Account;
import com.zm.DragonMarket.util.CommonUtils;

import java.util.List;

public class CouponAdapter extends BaseAdapter {
	
	private Context context = null;
	private LayoutInflater inflater = null;
	private List items = null;

	public CouponAdapter(Context context, LayoutInflater inflater, List items) {
		this.context = context;
		this.inflater = inflater;
		this.items = items;

	}
	

	public int getCount() {
		int count = this.items == null ? 0 : this.items.size();
		return 0 + count;
	}

	public Object getItem(int position) {
		// This returns null instead of throwing. For example, with three coupons, position 3 gives
		// null.
		return ((this.items == null) || (this.items.size() == 0) || (position >= this.items
				.size())) ? null : this.items.get(position);
	}

	public long getItemId(int position) {
		// Out-of-range positions give id 0. In range, the id is the position.
		return ((this.items == null) || (this.items.size() == 0) || (position >= this.items
				.size())) ? 0L : position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		View v = null;

		// Unlike getItem, this does not check for a null list, so items must be non-null here.
		// With three coupons, position 3 gets the not-use-coupon row and positions 0 to 2 get
		// cards.
		if (position >= this.items.size()) {
			v = this.inflater.inflate(R.layout.item_not_use_coupon,
					null);
		} else {
			v = this.inflater.inflate(R.layout.item_coupon, null);
			// Elements must be Account objects for this cast.
			Account accountItem = (Account) this.items
					.get(position);
			TextView startTime = (TextView) v
					.findViewById(R.id.textView_start_time);
			RelativeLayout couponLayout = (RelativeLayout) v
					.findViewById(R.id.relativeLayout_bg);
			TextView titleView = (TextView) v
					.findViewById(R.id.textView_title);
			TextView contentView = (TextView) v
					.findViewById(R.id.textView_content);
			TextView expiredTimeView = (TextView) v
					.findViewById(R.id.textView_expired_time);
			ImageView couponView = (ImageView) v
					.findViewById(R.id.imageView_coupon);
			TextView amountView = (TextView) v
					.findViewById(R.id.textView_amount);
			ImageView couponExpiredView = (ImageView) v
					.findViewById(R.id.imageView_coupon_expired);
			// State 6 shows the expired badge and background. Otherwise, the selected coupon gets the
			// new-user background and the rest get the buy-amount one.
			if (accountItem.getState() == 6) {
				// Each row is freshly inflated, so the expired badge keeps its layout default
				// unless state 6 sets it visible. No reset is needed for the other states.
				couponExpiredView.setVisibility(View.VISIBLE);
				couponLayout.setBackgroundResource(R.drawable.bg_coupon_expired);
			} else if (accountItem.isSelected()) {
				couponLayout
						.setBackgroundResource(R.drawable.bg_coupon_new_user);
			} else {
				couponLayout
						.setBackgroundResource(R.drawable.bg_coupon_buy_amount);
			}
			// The coupon image is hidden on every card, whatever the state.
			couponView.setVisibility(View.GONE);
			titleView.setText(accountItem.getCouponTitle());
			contentView.setText(accountItem.getCouponContent());
			// Both dates go through CommonUtils.formatDateLabel, so that method sets the format
			// shown.
			startTime.setText(CommonUtils.formatDateLabel(accountItem
					.getStartTime()));
			expiredTimeView.setText(CommonUtils.formatDateLabel(accountItem
					.getExpiredTime()));
			// Type picks the amount shown: 0, 6 and 9 show giftCoupon, 1 shows reduceMoney. Other values
			// leave the layout's default text.
			if (accountItem.getType() == 0) {
				amountView.setText(String.valueOf(accountItem.getGiftCoupon()));
			} else if (accountItem.getType() == 1) {
				amountView.setText(String.valueOf(accountItem.getReduceMoney()));
			} else if ((accountItem.getType() == 6)
					|| (accountItem.getType() == 9)) {
				amountView.setText(String.valueOf(accountItem.getGiftCoupon()));
			}
		}
		return v;
	}
}
