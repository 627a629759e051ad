/*
 * Tops up the user's account through ZhifubaoPay or WechatPay; tapping a check image sets
 * useZhifubao to choose between them. The recharge button checks the chosen provider's amount,
 * replaces any earlier payment object and starts a new payment. The result comes back as
 * lcdj_wechat_pay_complete or lcdj_zhifubao_pay_complete. Either broadcast clears that provider's
 * amount field and shows a toast, and a success also broadcasts lcdj_refresh_user_info.
 */
package com.zm.DragonMarket.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.zm.DragonMarket.R;
import com.zm.DragonMarket.database.DaoFactory;
import com.zm.DragonMarket.database.DataStore;
import com.zm.DragonMarket.model.Coupon;
import com.zm.DragonMarket.pay.WechatPay;
import com.zm.DragonMarket.pay.ZhifubaoPay;
import com.zm.DragonMarket.util.DialogHelper;

public class RechargeActivity extends BaseActivity {

	private ImageView backButton, zhifubaoCheck, wechatCheck;
	private EditText zhifubaoAmount, wechatAmount;
	private Button rechargeButton;

	/**
	 * True selects Zhifubao and false selects WeChat; only the chosen provider's field is
	 * validated and read.
	 */
	private boolean useZhifubao;

	private WechatPay wechatPay;

	private ZhifubaoPay zhifubaoPay;

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.activity_recharge);

		backButton = (ImageView) findViewById(R.id.imageView_back);
		rechargeButton = (Button) findViewById(R.id.button_recharge);
		zhifubaoCheck = (ImageView) findViewById(R.id.imageView_check_zhifubao);
		wechatCheck = (ImageView) findViewById(R.id.imageView_check_wechart);
		zhifubaoAmount = (EditText) findViewById(R.id.editText_recharge_zhifubao);
		wechatAmount = (EditText) findViewById(R.id.editText_recharge_wechart);

		backButton.setOnClickListener(this);
		rechargeButton.setOnClickListener(this);
		zhifubaoCheck.setOnClickListener(this);
		wechatCheck.setOnClickListener(this);

		// Zhifubao is selected by default.
		useZhifubao = true;
		updateChecks();

		IntentFilter filter = new IntentFilter();
		filter.addAction("lcdj_wechat_pay_complete");
		filter.addAction("lcdj_zhifubao_pay_complete");
		registerReceiver(receiver, filter);

	}

	private void updateChecks() {
		if (useZhifubao) {
			zhifubaoCheck.setImageResource(R.drawable.check_box_checked);
			wechatCheck.setImageResource(R.drawable.check_box_blank);
		} else {
			zhifubaoCheck.setImageResource(R.drawable.check_box_blank);
			wechatCheck.setImageResource(R.drawable.check_box_checked);
		}
	}

	@Override
	protected void onClickView(View v) {
		if (v.getId() == R.id.imageView_back) {
			finish();
		} else if (v.getId() == R.id.imageView_check_zhifubao) {
			useZhifubao = true;
			updateChecks();
		} else if (v.getId() == R.id.imageView_check_wechart) {
			useZhifubao = false;
			updateChecks();
		} else if (v.getId() == R.id.button_recharge) {
			// recharge
			if (validateInput()) {
				if (useZhifubao) {
					// The account name from the local store labels the payment, and the store is
					// closed right after reading.
					DataStore ds = DaoFactory.createRepository(this);
					Coupon bean = ds.loadAccount();
					ds.close();
					String id = "充值帐号：" + bean.getAccountName();
					String amount = zhifubaoAmount.getText().toString();
					try {
						// The parse only validates: "12.5" passes, "abc" shows a toast and
						// returns, and the original text is what gets paid.
						Double.parseDouble(amount);
					} catch (Exception e) {
						DialogHelper.showToast(this,
								R.string.pls_input_correct_amount);
						return;
					}
					// The earlier payment object is released before a new one is made, so only one
					// is live at a time.
					if (zhifubaoPay != null)
						zhifubaoPay.release();
					zhifubaoPay = null;
					zhifubaoPay = new ZhifubaoPay(this, 1, 0);
					lastAmount = amount;
					zhifubaoPay.startPayment("e大集支付宝充值", id, amount);
				} else {
					double amount;
					try {
						// The WeChat amount is parsed and then turned back into text by
						// concatenation, so an input of "10" is sent as "10.0".
						amount = Double
								.parseDouble(wechatAmount.getText().toString());
					} catch (Exception e) {
						DialogHelper.showToast(this,
								R.string.pls_input_correct_amount);
						return;
					}
					if (wechatPay != null)
						wechatPay.release();
					wechatPay = null;
					wechatPay = new WechatPay(this, 1, 0);
					lastAmount = amount + "";
					wechatPay.startPayment("title", "eDaJi", amount + "");
				}
			}
		}
	}

	/**
	 * Amount text of the last payment started; checkAmount reads it after a result arrives.
	 */
	private String lastAmount;

	/**
	 * Only checks that the chosen field is not empty; the numeric check happens in onClickView.
	 */
	private boolean validateInput() {
		if (useZhifubao
				&& zhifubaoAmount.getText().toString().length() == 0) {
			DialogHelper.showToast(this, R.string.pls_input_zhifubao);
			return false;
		}

		if (!useZhifubao
				&& wechatAmount.getText().toString().length() == 0) {
			DialogHelper.showToast(this, R.string.pls_input_wechat);
			return false;
		}

		return true;
	}

	private void checkAmount(int type) {
		double val = lastAmount == null ? 0 : Double.parseDouble(lastAmount);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	@Override
	protected void handleBroadcast(Context context, Intent intent) {
		if ("lcdj_wechat_pay_complete".equals(intent.getAction())) {
			wechatAmount.setText("");
			// errCode defaults to -1 when missing. -2 shows a cancel toast, 0 shows success and
			// asks for a user-info refresh, and any other value shows no toast.
			int errCode = intent.getIntExtra("errCode", -1);
			String prepayId = intent.getStringExtra("prepayId");
			Log.d("", errCode + ";" + prepayId);
			if (errCode == -2)
				DialogHelper.showToast(this, R.string.pay_canceled);
			else if (errCode == 0) {
				// success
				DialogHelper.showToast(this, R.string.pay_success);
				sendBroadcast(new Intent("lcdj_refresh_user_info"));
			}
			checkAmount(2);
		} else if ("lcdj_zhifubao_pay_complete"
				.equals(intent.getAction())) {
			zhifubaoAmount.setText("");
			String errCode = intent.getStringExtra("errCode");
			String resultInfo = intent.getStringExtra("resultInfo");
			// TextUtils.equals accepts null. "9000" takes the branch that broadcasts the refresh,
			// "8000" only shows a toast, and anything else, including null, shows the failure
			// toast.
			if (TextUtils.equals(errCode, "9000")) {
				Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
				sendBroadcast(new Intent("lcdj_refresh_user_info"));
			} else {
				if (TextUtils.equals(errCode, "8000")) {
					Toast.makeText(this, "支付结果确认中", Toast.LENGTH_SHORT).show();

				} else {
					Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();

				}
			}
			checkAmount(3);
		}
	}

}
