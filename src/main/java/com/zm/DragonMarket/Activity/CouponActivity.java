/*
 * Lets the user pick one coupon from the session's coupon list and hands it back to the calling
 * screen. initViews reads the order amount and asks the session for the list behind a progress
 * dialog. handleBroadcast refills the list when the "lcdj_get_coupon_list_complete" broadcast
 * arrives. Item clicks mark one coupon as selected and refresh the reduction text. The use and
 * cancel buttons both finish with RESULT_OK, with or without a "coupon" extra.
 */
package com.zm.DragonMarket.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zm.DragonMarket.Adapter.CouponAdapter;
import com.zm.DragonMarket.PsApplication;
import com.zm.DragonMarket.R;
import com.zm.DragonMarket.model.Account;
import com.zm.DragonMarket.model.ApiResult;
import com.zm.DragonMarket.parser.PacketFactory;
import com.zm.DragonMarket.util.AppConfig;
import com.zm.DragonMarket.util.DialogHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CouponActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private ImageView backImage;
	private ListView couponListView;
	private TextView reduceMoneyText;
	private Button nowUseButton;
	private Button cancelUseButton;

	private CouponAdapter couponAdapter;
	private List couponList = new ArrayList();

	/**
	 * Position of the chosen coupon in couponList; -1 means none is chosen, and the use button
	 * then only shows a toast.
	 */
	private int selectedIndex = -1;

	/**
	 * Order total taken from the "amount" extra, 0 if absent; a type 0 coupon whose amount exceeds
	 * it is refused.
	 */
	private double amount = 0.0;

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.activity_coupon_list);
		backImage = (ImageView) findViewById(R.id.imageView_back);
		couponListView = (ListView) findViewById(R.id.listView_coupon_list);
		reduceMoneyText = (TextView) findViewById(R.id.textView_reduce_money);
		nowUseButton = (Button) findViewById(R.id.button_now_use);
		cancelUseButton = (Button) findViewById(R.id.button_cancel_use);

		couponAdapter = new CouponAdapter(this, getLayoutInflater(), couponList);
		couponListView.setAdapter(couponAdapter);

		backImage.setOnClickListener(this);
		nowUseButton.setOnClickListener(this);
		cancelUseButton.setOnClickListener(this);

		amount = getIntent().getDoubleExtra("amount", 0);
		loadCouponList();

		couponListView.setOnItemClickListener(this);
		couponListView.setDivider(null);

		IntentFilter reloadListCompleteFilter = new IntentFilter(
				"lcdj_get_coupon_list_complete");
		registerReceiver(receiver, reloadListCompleteFilter);

		updateReduceMoney();
	}

	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		couponList.clear();
	}

	private void loadCouponList() {
		DialogHelper.showProgress(this, R.string.waiting);
		PsApplication.instance.getSession().getCouponList();
	}

	@Override
	protected void onClickView(View v) {
		if (v.getId() == R.id.imageView_back) {
			finish();
		} else if (v.getId() == R.id.button_now_use) {
			if (selectedIndex < 0) {
				DialogHelper.showToast(CouponActivity.this,
						R.string.pls_select_coupon_card);
			} else {
				Account coupon = (Account) couponList.get(selectedIndex);
				// Example: a type 0 coupon with amount 50 against an order amount of 30 shows the
				// not-enough toast and keeps the screen open; other coupon types skip this check.
				if (coupon.getType() == 0 && coupon.getAmount() > amount) {
					DialogHelper.showToast(CouponActivity.this,
							R.string.amount_not_enough);
				} else {
					Intent data = new Intent();
					data.putExtra("coupon", (Serializable) couponList
							.get(selectedIndex));
					setResult(Activity.RESULT_OK, data);
					finish();
				}
			}
		} else if (v.getId() == R.id.button_cancel_use) {
			// 不使用代金券
			Intent data = new Intent();
			// RESULT_OK with an intent that has no "coupon" extra, so the caller receives no
			// coupon.
			setResult(Activity.RESULT_OK, data);
			finish();
		}
	}

	@Override
	protected void handleBroadcast(Context context, Intent intent) {
		if (intent.getAction().equals("lcdj_get_coupon_list_complete")) {
			DialogHelper.dismissProgress();
			byte[] resultBytes = intent
					.getByteArrayExtra(AppConfig.ResultKeys.resultKey);
			// Only a decoded result with code 200 replaces the list; a null result or any other
			// code leaves the old coupons on screen, with the progress dialog already closed.
			ApiResult result = PacketFactory.newResponseDecoder().parseCouponList(resultBytes);
			if (result != null && result.getCode() == 200) {
				List list = (List) result.getData();
				// The list is cleared and refilled in place, so couponList stays the same object
				// that was handed to CouponAdapter.
				couponList.clear();
				couponList.addAll(list);
				couponAdapter.notifyDataSetChanged();
			}
		}
	}

	private void updateReduceMoney() {
		double reduceMoney = 0.0;

		// An index of -1 or one past the list leaves reduceMoney at 0.0.
		if (selectedIndex >= 0 && selectedIndex < couponList.size()) {
			Account coupon = (Account) couponList.get(selectedIndex);
			// Types 0, 6 and 9 take the gift coupon value, type 1 takes the reduce-money value,
			// and any other type leaves 0.0.
			if (coupon.getType() == 0) {
				reduceMoney = coupon.getGiftCoupon();
			} else if (coupon.getType() == 1) {
				reduceMoney = coupon.getReduceMoney();
			} else if (coupon.getType() == 6 || coupon.getType() == 9) {
				reduceMoney = coupon.getGiftCoupon();
			}
		}

		String reduceMoneyValue = getString(R.string.coupon_replace_money);
		// Every "%" in the string resource becomes the double's text, so a value of 5 appears as
		// "5.0".
		reduceMoneyValue = reduceMoneyValue.replaceAll("%", reduceMoney + "");

		reduceMoneyText.setText(reduceMoneyValue);
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		if (position >= 0 && position < couponList.size()) {
			Account coupon = (Account) couponList.get(position);
			// A coupon whose state is 6 cannot be selected: the click is ignored and the earlier
			// selection stays.
			if (coupon.getState() != 6) {
				// Clears the selected flag on every other coupon, so at most one item is marked.
				for (int i = 0; i < couponList.size(); i++) {
					if (i == position) {
						((Account) couponList.get(i)).setSelected(true);
					} else {
						((Account) couponList.get(i)).setSelected(false);
					}
				}
				selectedIndex = position;
				couponAdapter.notifyDataSetChanged();
				updateReduceMoney();
			}
		}
	}
}
