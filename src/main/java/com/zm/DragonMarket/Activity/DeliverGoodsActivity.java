/*
 * Shows a fixed delivery screen with a back image, which closes it, and an alert image, which
 * places a call to a fixed number. Clicks are handled in onClick, while onClickView and
 * handleBroadcast do nothing.
 */
package com.zm.DragonMarket.Activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zm.DragonMarket.R;

public class DeliverGoodsActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView backImage;
	private ImageView alertImage;

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.view_deliver_goods);

		backImage = (ImageView) findViewById(R.id.imageView_back);
		alertImage = (ImageView) findViewById(R.id.imageView_deliver_goods_alert);

		backImage.setOnClickListener(this);
		alertImage.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.imageView_back) {
			finish();
		} else if (v.getId() == R.id.imageView_deliver_goods_alert) {
			// ACTION_CALL dials at once instead of opening the dialer, so the app needs the
			// CALL_PHONE permission.
			Intent intent = new Intent(Intent.ACTION_CALL,
					Uri.parse("tel:05550100000"));
			// The call is started through MainActivity.instance rather than this activity, so that
			// static must be set when the image is tapped.
			MainActivity.instance.startActivity(intent);
		}
	}

	@Override
	protected void onClickView(View v) {

	}

	@Override
	protected void handleBroadcast(Context context, Intent intent) {

	}

}
