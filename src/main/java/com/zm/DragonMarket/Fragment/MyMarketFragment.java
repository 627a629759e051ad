/*
 * Shows the signed-in user's name, balance and score, or a login button when signed out, plus
 * entry rows that open other screens. onCreateView wires the views, registers for
 * "lcdj_account_changed" on the host activity and calls refreshAccount, which reads the cached
 * account through a short-lived DataStore. Every later broadcast runs refreshAccount again, and
 * onDestroy unregisters through the same activity.
 */
package com.zm.DragonMarket.Fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zm.DragonMarket.Activity.AddressManagerActivity;
import com.zm.DragonMarket.Activity.LoginActivity;
import com.zm.DragonMarket.Activity.MyOrderActivity;
import com.zm.DragonMarket.Activity.PostedGoodsActivity;
import com.zm.DragonMarket.Activity.RechargeActivity;
import com.zm.DragonMarket.Activity.SettingActivity;
import com.zm.DragonMarket.R;
import com.zm.DragonMarket.database.DaoFactory;
import com.zm.DragonMarket.database.DataStore;
import com.zm.DragonMarket.model.Coupon;
import com.zm.DragonMarket.util.AppConfig;
import com.zm.DragonMarket.util.CommonUtils;

/**
 * 我的商城：账号信息（名称、余额、积分），未登录时显示登录入口；地址、订单、已发布物品、充值和设置的入口。
 */
public class MyMarketFragment extends BaseFragment implements View.OnClickListener {
	private View rootView;
	private View accountLayout;
	private View loginButton;
	private TextView nameText;
	private TextView balanceText;
	private TextView scoreText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_my_market, container, false);
		accountLayout = rootView.findViewById(R.id.linearLayout_account);
		loginButton = rootView.findViewById(R.id.button_login);
		nameText = (TextView) rootView.findViewById(R.id.textView_name);
		balanceText = (TextView) rootView.findViewById(R.id.textView_balance);
		scoreText = (TextView) rootView.findViewById(R.id.textView_score);

		loginButton.setOnClickListener(this);
		rootView.findViewById(R.id.relativeLayout_address_manager).setOnClickListener(this);
		rootView.findViewById(R.id.relativeLayout_my_order).setOnClickListener(this);
		rootView.findViewById(R.id.relativeLayout_posted_goods).setOnClickListener(this);
		rootView.findViewById(R.id.relativeLayout_recharge).setOnClickListener(this);
		rootView.findViewById(R.id.relativeLayout_setting).setOnClickListener(this);

		getActivity().registerReceiver(receiver, new IntentFilter("lcdj_account_changed"));
		refreshAccount();
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(receiver);
	}

	/**
	 * 本页没有覆盖界面，返回键不在此处理。
	 */
	public boolean handleBackPressed() {
		return false;
	}

	private void refreshAccount() {
		// A userId of 0 or less counts as signed out: the account area is hidden and the database
		// is never opened.
		if (AppConfig.userId <= 0) {
			accountLayout.setVisibility(View.GONE);
			loginButton.setVisibility(View.VISIBLE);
			return;
		}
		DataStore dataStore = DaoFactory.createRepository(getActivity());
		Coupon account = dataStore.loadAccount();
		// The store is closed right after its single read, so each refresh opens a new one through
		// DaoFactory.
		dataStore.close();
		// With no stored account, the texts keep whatever they showed before, yet the account area
		// below is still made visible.
		if (account != null) {
			String name = account.getName();
			// A null or empty name falls back to the account name; for example, name "" with
			// accountName "abc" shows "abc".
			nameText.setText(name != null && name.length() > 0 ? name : account.getAccountName());
			balanceText.setText(CommonUtils.formatMoney(account.getMoney()));
			// Appending "" turns the long score into a String. TextView.setText has no long
			// overload, and an int would be taken as a resource id.
			scoreText.setText(account.getScore() + "");
		}
		accountLayout.setVisibility(View.VISIBLE);
		loginButton.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// 设置以外的入口需要登录
		Class target = LoginActivity.class;
		if (v.getId() == R.id.relativeLayout_setting) {
			target = SettingActivity.class;
		} else if (AppConfig.userId > 0) {
			if (v.getId() == R.id.relativeLayout_address_manager) {
				target = AddressManagerActivity.class;
			} else if (v.getId() == R.id.relativeLayout_my_order) {
				target = MyOrderActivity.class;
			} else if (v.getId() == R.id.relativeLayout_posted_goods) {
				target = PostedGoodsActivity.class;
			} else if (v.getId() == R.id.relativeLayout_recharge) {
				target = RechargeActivity.class;
			}
		}
		startActivity(new Intent(getActivity(), target));
	}

	@Override
	protected void handleBroadcast(Context context, Intent intent) {
		refreshAccount();
	}
}
