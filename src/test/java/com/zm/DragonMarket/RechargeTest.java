/*
 * Runs the recharge screen from My Market with its Alipay and WeChat choices, checking the toast
 * each payment answer gives and the pay record ShopServer keeps. openRecharge logs in and stores
 * main in a field, because paidRechargeRefreshesBalance later reads the balance on it. One test
 * sets b_2.paid to true and resets it in finally, so no other test inherits the value.
 */
package com.zm.DragonMarket;

import static com.zm.DragonMarket.AccountTest.assertToast;
import static com.zm.DragonMarket.AccountTest.click;
import static com.zm.DragonMarket.AccountTest.finished;
import static com.zm.DragonMarket.AccountTest.text;
import static com.zm.DragonMarket.AccountTest.toastIs;
import static com.zm.DragonMarket.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.zm.DragonMarket.Activity.MainActivity;
import com.zm.DragonMarket.util.CommonUtils;
import com.zm.DragonMarket.wxapi.WXPayEntryActivity;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;

import shopserver.ShopServer;

/** Job 28: recharge the balance from My Market; the pay stand-ins answer unpaid. */
public class RechargeTest extends AppTestBase {

	@Test
	public void alipayRechargeShowsNotPaid() throws Exception {
		Activity recharge = openRecharge();
		// a second screen, as one recreated while the pay app was open, gets the result too
		next(click(main, R.id.relativeLayout_recharge));
		type(recharge, R.id.editText_recharge_zhifubao, "10");
		click(recharge, R.id.button_recharge);
		waitFor(toastIs("支付失败"));
		// This test made only one order, so the first pay record is that order.
		JSONObject record = ShopServer.payRecords.values().iterator().next();
		assertEquals(1, record.getInt("rechargeType"));
		assertEquals(2, record.getInt("userId"));
		assertEquals(10.0, record.getDouble("amount"), 0);
		assertFalse(record.getBoolean("paid"));
	}

	@Test
	public void paidRechargeRefreshesBalance() throws Exception {
		Activity recharge = openRecharge();
		// Raising the server balance before paying shows that the app fetches it again after
		// success: the balance text must become formatMoney(345.5).
		ShopServer.users.get(2).put("money", 345.5);
		com.alipay.sdk.app.b_2.paid = true;
		try {
			type(recharge, R.id.editText_recharge_zhifubao, "10");
			click(recharge, R.id.button_recharge);
			waitFor(toastIs("支付成功"));
		} finally {
			com.alipay.sdk.app.b_2.paid = false;
		}
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return CommonUtils.formatMoney(345.5).equals(text(main, R.id.textView_balance));
			}
		});
	}

	@Test
	public void wechatRechargeShowsCanceled() throws Exception {
		final Activity recharge = openRecharge();
		// The WeChat check mark switches the payment to WeChat, which has its own amount field.
		click(recharge, R.id.imageView_check_wechart);
		type(recharge, R.id.editText_recharge_wechart, "1.15");
		click(recharge, R.id.button_recharge);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(recharge).peekNextStartedActivity() != null;
			}
		});
		// The WeChat path starts WXPayEntryActivity, which finishes by itself and leaves the
		// canceled toast.
		Activity wechat = next(recharge);
		assertTrue(wechat instanceof WXPayEntryActivity);
		waitFor(finished(wechat));
		waitFor(toastIs(recharge.getString(R.string.pay_canceled)));
		// The zero tolerance means 1.15 must reach the server exactly as typed.
		assertEquals(1.15, ShopServer.payRecords.values().iterator().next().getDouble("amount"), 0);
	}

	@Test
	public void emptyOrNonNumericAmountIsRefused() throws Exception {
		Activity recharge = openRecharge();
		// Each amount field is checked first for being empty and then for being a number; "ten"
		// and "1.2.3" both fail the second check.
		click(recharge, R.id.button_recharge);
		assertToast(recharge, R.string.pls_input_zhifubao);
		type(recharge, R.id.editText_recharge_zhifubao, "ten");
		click(recharge, R.id.button_recharge);
		assertToast(recharge, R.string.pls_input_correct_amount);
		click(recharge, R.id.imageView_check_wechart);
		click(recharge, R.id.button_recharge);
		assertToast(recharge, R.string.pls_input_wechat);
		type(recharge, R.id.editText_recharge_wechart, "1.2.3");
		click(recharge, R.id.button_recharge);
		assertToast(recharge, R.string.pls_input_correct_amount);
		// settle gives any stray request time to arrive before the test checks that no pay record
		// exists.
		settle(300);
		assertTrue(ShopServer.payRecords.isEmpty());
	}

	/**
	 * Set by openRecharge so that later waits can read the balance on the main screen.
	 */
	private MainActivity main;

	/** Logs the seed seller in from My Market and opens its recharge row. */
	private Activity openRecharge() throws Exception {
		main = startApp();
		logIn(main, AccountTest.SELLER, "seller123");
		return next(click(main, R.id.relativeLayout_recharge));
	}
}
