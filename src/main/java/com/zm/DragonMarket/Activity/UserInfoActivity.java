/*
 * Screen that only inflates the user-info layout; its broadcast and click hooks do nothing.
 */
package com.zm.DragonMarket.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zm.DragonMarket.R;

public class UserInfoActivity extends BaseActivity  {
	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.activity_user_info);
	}

	@Override
	protected void handleBroadcast(Context context, Intent intent) {

	}

	@Override
	protected void onClickView(View v) {

	}
}
