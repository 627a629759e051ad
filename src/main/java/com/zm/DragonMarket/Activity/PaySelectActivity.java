/*
 * Lets the user pick one of four payment methods by tapping check images and returns the choice to
 * the calling activity. payType holds the choice as 1 to 4 and starts from the caller's "payType"
 * extra. updateCheckBoxes redraws all four images from it after every change, and the pay button
 * hands it back with RESULT_OK.
 */
package com.zm.DragonMarket.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.zm.DragonMarket.R;

public class PaySelectActivity extends BaseActivity {

	private ImageView backButton;
	private ImageView zhifubaoCheck;
	public Button payButton;
	private ImageView wechatCheck;
	private ImageView vipMoneyCheck;
	private ImageView receivedPayCheck;
	
	private int payType;
	
	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.activity_pay_select);
		
		backButton = (ImageView) findViewById(R.id.imageView_back);
		zhifubaoCheck = (ImageView) findViewById(R.id.imageView_check_zhifubao);
		wechatCheck = (ImageView) findViewById(R.id.imageView_check_wechat);
		vipMoneyCheck = (ImageView) findViewById(R.id.imageView_check_vip_money);
		receivedPayCheck = (ImageView) findViewById(R.id.imageView_check_received_pay);

		payButton = (Button) findViewById(R.id.button_pay);
		
		backButton.setOnClickListener(this);
		zhifubaoCheck.setOnClickListener(this);
		wechatCheck.setOnClickListener(this);
		vipMoneyCheck.setOnClickListener(this);
		receivedPayCheck.setOnClickListener(this);
		payButton.setOnClickListener(this);
		
		// A missing extra defaults to 2, the value the second check image sets.
		payType = getIntent().getIntExtra("payType", 2);
		
		// The filter has no actions, so it matches no broadcast and handleBroadcast stays empty;
		// onDestroy unregisters the same receiver.
		IntentFilter filter = new IntentFilter();
		registerReceiver(receiver, filter);
		
		updateCheckBoxes();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	@Override
	protected void onClickView(View v) {
		if(v.getId() == R.id.imageView_back){
			// Back finishes without setResult, so the caller receives RESULT_CANCELED and no
			// payType.
			finish();
		}else if(v.getId() == R.id.imageView_check_zhifubao){
			payType = 1;
			updateCheckBoxes();
		}else if(v.getId() == R.id.imageView_check_wechat){
			payType = 2;
			updateCheckBoxes();
		}else if(v.getId() == R.id.imageView_check_vip_money){
			payType = 3;
			updateCheckBoxes();
		}else if(v.getId() == R.id.imageView_check_received_pay){
			payType = 4;
			updateCheckBoxes();
		}else if(v.getId() == R.id.button_pay){
			// Returns the current choice in a "payType" extra, which the caller reads in its
			// onActivityResult.
			Intent i = new Intent();
			i.putExtra("payType", payType);
			setResult(RESULT_OK, i);
			finish();
		}
	}

	@Override
	protected void handleBroadcast(Context context, Intent intent) {
	
	}
	
	/**
	 * Exactly one image is checked for payType 1 to 4; any other value, possible through the
	 * incoming extra, leaves the images as the layout drew them.
	 */
	private void updateCheckBoxes(){
		if(payType == 2){
			zhifubaoCheck.setImageResource(R.drawable.check_box_blank);
			wechatCheck.setImageResource(R.drawable.check_box_checked);
			vipMoneyCheck.setImageResource(R.drawable.check_box_blank);
			receivedPayCheck.setImageResource(R.drawable.check_box_blank);
		}else if(payType == 1){
			zhifubaoCheck.setImageResource(R.drawable.check_box_checked);
			wechatCheck.setImageResource(R.drawable.check_box_blank);
			vipMoneyCheck.setImageResource(R.drawable.check_box_blank);
			receivedPayCheck.setImageResource(R.drawable.check_box_blank);
		}else if(payType == 3){
			zhifubaoCheck.setImageResource(R.drawable.check_box_blank);
			wechatCheck.setImageResource(R.drawable.check_box_blank);
			vipMoneyCheck.setImageResource(R.drawable.check_box_checked);
			receivedPayCheck.setImageResource(R.drawable.check_box_blank);
		}else if(payType == 4){
			zhifubaoCheck.setImageResource(R.drawable.check_box_blank);
			wechatCheck.setImageResource(R.drawable.check_box_blank);
			vipMoneyCheck.setImageResource(R.drawable.check_box_blank);
			receivedPayCheck.setImageResource(R.drawable.check_box_checked);
		}
	}
}
