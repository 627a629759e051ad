/*
 * Runs the shopping flow end to end against the in-process ShopServer: cart adds, selection and
 * deletion; orders with addresses, delivery time, coupons, points and pay types; then the My
 * Orders lists and evaluation. Each test registers PHONE over HTTP, logs in through the UI and
 * seeds the server's maps directly. It then drives screens by clicks and checks both on-screen
 * text and the JSON rows the server kept. A screen opened for a result is taken from the opener's
 * next started intent by click, and its reply is handed back by result. JUnit builds a new
 * instance per test, so main and userId start unset each time.
 */
package com.zm.DragonMarket;

import static com.zm.DragonMarket.AccountTest.finished;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zm.DragonMarket.Activity.GoodsDetailActivity;
import com.zm.DragonMarket.Activity.LoginActivity;
import com.zm.DragonMarket.Activity.MainActivity;
import com.zm.DragonMarket.util.CommonUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

/** Jobs 18-24: cart, order, coupons, online payment, my orders, evaluation. */
public class OrderTest extends AppTestBase {

	/**
	 * register posts this account; cartRow, payment and findUser look the same user up afterwards.
	 */
	static final String PHONE = "13700000010";
	/**
	 * Stays null until logIn or startApp sets it; tab, openCart, cart and checkout all read it.
	 */
	MainActivity main;
	/**
	 * Read back from the server by register. Rows seeded by address and row, and the searches in
	 * payment and cartRow, key on it, so register must run before any of them.
	 */
	int userId;

	@Test
	public void addToCartFromGoodsDetailAndGoodsRow() throws Exception {
		login();
		addToCart("G1001", 1);
		assertEquals(str(R.string.have_add_to_shopping_cart), ShadowToast.getTextOfLatestToast());
		// One press of add on top of the detail screen's starting count stores a count of 2 on the
		// server.
		assertEquals(2, cartRow(1001).getInt("count"));
		tab(R.id.relativeLayout_go_market);
		GridView grid = (GridView) main.findViewById(R.id.gridView_category);
		// Opening the first category shows its goods in a sub view found two levels above the
		// category grid.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		final View sub = ((View) grid.getParent().getParent()).findViewById(R.id.linearLayout_sub_view);
		final GridView goods = (GridView) sub.findViewById(R.id.gridView_goods);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return goods.getAdapter().getCount() > 1;
			}
		});
		// The buy count already shows 1, the cart holding one goods so far.
		assertEquals("1", text(sub, R.id.textView_buy_count));
		// getView builds a fresh row for goods item 1, and its add icon is clicked on that built
		// row, not an on-screen one.
		goods.getAdapter().getView(1, null, goods).findViewById(R.id.imageView_add).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "2".equals(text(sub, R.id.textView_buy_count));
			}
		});
		openCart();
		assertEquals(2, cart().getAdapter().getCount());
	}

	@Test
	public void cartSelectChangeQuantityAndDelete() throws Exception {
		login();
		// G1001 goes in with count 1 and G1002 with count 2.
		addToCart("G1001", 0);
		addToCart("G1002", 1);
		openCart();
		ListView cart = cart();
		assertEquals(2, cart.getAdapter().getCount());
		// a fetched picture redraws the rows
		final boolean[] redrawn = { false };
		cart.getAdapter().registerDataSetObserver(new DataSetObserver() {
			public void onChanged() {
				redrawn[0] = true;
			}
		});
		// The package is set so only this app's receivers get the picture-complete broadcast; the
		// cart must then notify its adapter's observers.
		main.sendBroadcast(new Intent("lcdj_transaction_list_picture_complete").setPackage(main.getPackageName()));
		settle(50);
		assertTrue(redrawn[0]);
		View orange = row(cart, 0);
		assertEquals("赣南脐橙", text(orange, R.id.textView_goods_name));
		// Row 0 holds count 2 (one add makes it 3), so its price is 9.90: 2 × 9.90 = 19.80, and 3
		// × 9.90 = 29.70.
		orange.findViewById(R.id.imageView_check).performClick();
		assertEquals("19.80", text(main, R.id.textView_total_money));
		orange.findViewById(R.id.imageView_add).performClick();
		assertEquals("3", text(orange, R.id.textView_count));
		assertEquals("29.70", text(main, R.id.textView_total_money));
		orange.findViewById(R.id.imageView_sub).performClick();
		// Back at count 2 (19.80), selecting everything adds the other row's 12.80, for 32.60.
		tab(R.id.button_select_whole);
		assertEquals("32.60", text(main, R.id.textView_total_money));
		tab(R.id.imageView_delete);
		// On this dialog the negative button is the one that deletes.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return main.findViewById(R.id.linearLayout_blank).getVisibility() == View.VISIBLE;
			}
		});
		// Deleted rows stay on the server with state 5 rather than being removed.
		assertEquals(5, cartRow(1001).getInt("state"));
		assertEquals(5, cartRow(1002).getInt("state"));
		assertEquals(0, cart.getAdapter().getCount());
		destroy(main);
		assertFalse(listening("lcdj_transaction_list_picture_complete"));
	}

	@Test
	public void searchRowBuyButtonAddsToCart() throws Exception {
		login();
		tab(R.id.relativeLayout_homepage);
		tab(R.id.relativeLayout_search);
		((EditText) main.findViewById(R.id.editText_condition)).setText("上海青");
		tab(R.id.imageView_search);
		ListView found = (ListView) main.findViewById(R.id.listView_goods);
		// Only one result is expected for this term, and buying it gives cart row 1003 a count of
		// 1.
		waitFor(listed(main, R.id.listView_goods, 1));
		row(found, 0).findViewById(R.id.imageView_buy).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "1".equals(text(main, R.id.textView_count));
			}
		});
		assertEquals(1, cartRow(1003).getInt("count"));
	}

	@Test
	public void placeOrderWithPickedAddressTimeCouponPointsAndMemoPaidByBalance() throws Exception {
		login();
		// The default address is seeded first; the second, non-default one is the id the order
		// must end with.
		address("张三", 1);
		int pick = address("李四", 0);
		addToCart("G1001", 1);
		final Activity order = checkout();
		// The screen fills in the default receiver and a 5.0 delivery fee from the server before
		// any choice is made.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "张三".equals(text(order, R.id.textView_receiver_name)) && "5.0".equals(text(order, R.id.textView_deliver_fee_value));
			}
		});
		final Activity addresses = click(order, R.id.relativeLayout_receiver);
		final ListView list = (ListView) addresses.findViewById(R.id.listView_address);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 2;
			}
		});
		// Item 1 of the two addresses is the non-default one.
		list.performItemClick(null, 1, 0);
		result(order, addresses);
		assertEquals("李四", text(order, R.id.textView_receiver_name));
		// Using points here is what later shows as otherFee -5.0 and leaves the score at 0.
		order.findViewById(R.id.imageView_check_score).performClick();
		Activity pay = click(order, R.id.relativeLayout_pay_method);
		// Paying from the balance is sent as payType 3.
		pay.findViewById(R.id.imageView_check_vip_money).performClick();
		pay.findViewById(R.id.button_pay).performClick();
		result(order, pay);
		((EditText) order.findViewById(R.id.editText_memo)).setText("放门口");
		// The popup's wheels are clicked at child 1 for date and hour; the hour pick closes the
		// popup and sets a time ending in 10点.
		order.findViewById(R.id.relativeLayout_deliver_time).performClick();
		ViewGroup popup = (ViewGroup) popup().getContentView();
		((ViewGroup) popup.findViewById(R.id.wheelView_date)).getChildAt(1).performClick();
		((ViewGroup) popup.findViewById(R.id.wheelView_hour)).getChildAt(1).performClick();
		String picked = text(order, R.id.textView_deliver_time);
		assertTrue(picked.endsWith(" 10点"));
		assertTrue(!popup().isShowing());
		// a coupon chosen after the time keeps it
		coupon(order, 0);
		assertEquals(picked, text(order, R.id.textView_deliver_time));
		// Two of G1001 at 12.80 is 25.60; plus 5.0 delivery, less the 5.0 coupon and 5.0 of
		// points, that gives 20.60.
		assertEquals("20.60", text(order, R.id.textView_pay_total_money));
		order.findViewById(R.id.button_pay).performClick();
		waitFor(finished(order));
		assertEquals(str(R.string.post_success_and_deliver), ShadowToast.getTextOfLatestToast());
		JSONObject p = payment();
		assertEquals(pick, p.getInt("addressId"));
		assertTrue(p.getString("addressText").startsWith("李四"));
		assertEquals(3, p.getInt("payType"));
		assertEquals("放门口", p.getString("memo"));
		assertEquals(-5.0, p.getDouble("otherFee"), 0.001);
		assertEquals(5.0, p.getDouble("couponFee"), 0.001);
		assertEquals(20.6, p.getDouble("paidAmount"), 0.001);
		assertEquals(2, p.getInt("state"));
		// The chosen date and hour come back as a future time at 10 o'clock in the JVM's time
		// zone.
		Date when = new Date(p.getLong("deliverDate"));
		assertEquals(10, when.getHours());
		assertTrue(when.after(new Date()));
		assertEquals(179.4, ShopServer.findUser(PHONE).getDouble("money"), 0.001);
		assertEquals(0, ShopServer.findUser(PHONE).getInt("score"));
		settle(100);
		assertEquals(0, cart().getAdapter().getCount());
	}

	@Test
	public void couponScreenRefusesUnusableCouponsAndCanBeLeftUnused() throws Exception {
		login();
		addToCart("G1001", 0);
		final Activity order = checkout();
		waitFor(couponsCounted(order));
		coupon(order, 0);
		assertEquals("5.0", text(order, R.id.textView_coupon_amount_value));
		Activity coupons = click(order, R.id.relativeLayout_coupon_select);
		// The list shows three coupons. With none picked, and with item 2 picked, the screen asks
		// for a coupon again; item 1 is refused because the order amount is too small.
		waitFor(listed(coupons, R.id.listView_coupon_list, 3));
		ListView list = (ListView) coupons.findViewById(R.id.listView_coupon_list);
		click(coupons, R.id.button_now_use);
		assertEquals(str(R.string.pls_select_coupon_card), ShadowToast.getTextOfLatestToast());
		list.performItemClick(null, 2, 0);
		click(coupons, R.id.button_now_use);
		assertEquals(str(R.string.pls_select_coupon_card), ShadowToast.getTextOfLatestToast());
		list.performItemClick(null, 1, 0);
		click(coupons, R.id.button_now_use);
		assertEquals(str(R.string.amount_not_enough), ShadowToast.getTextOfLatestToast());
		// Cancelling use returns a result that clears the earlier 5.0 coupon and restores the
		// prompt text.
		click(coupons, R.id.button_cancel_use);
		result(order, coupons);
		assertEquals("0.0", text(order, R.id.textView_coupon_amount_value));
		assertEquals(str(R.string.pls_select_coupon_card), text(order, R.id.textView_coupon_value));
	}

	@Test
	public void typeZeroCouponTakesNothingAndBalancePayingInFullFinishes() throws Exception {
		register();
		// Points are set on the server before logging in, so the logged-in app sees 300.
		ShopServer.findUser(PHONE).put("score", 300);
		logIn();
		address("张三", 1);
		addToCart("G1005", 1);
		addToCart("G1001", 0);
		final Activity order = checkout();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(order, R.id.textView_receiver_name).length() > 0 && text(order, R.id.textView_coupon_count).contains("2");
			}
		});
		// Coupon 1 is accepted but takes 0.0 off the total.
		coupon(order, 1);
		assertEquals("0.0", text(order, R.id.textView_coupon_amount_value));
		order.findViewById(R.id.imageView_check_score).performClick();
		payType(order, R.id.imageView_check_vip_money);
		assertEquals("127.80", text(order, R.id.textView_pay_total_money));
		// The balance covers the full 127.80, so the order finishes with the deliver toast and
		// paidAmount equals the total.
		order.findViewById(R.id.button_pay).performClick();
		waitFor(finished(order));
		assertEquals(str(R.string.post_success_and_deliver), ShadowToast.getTextOfLatestToast());
		assertEquals(0.0, payment().getDouble("couponFee"), 0.001);
		assertEquals(127.8, payment().getDouble("paidAmount"), 0.001);
	}

	@Test
	public void onlinePaymentLeftUnpaidShowsTheNotPaidPath() throws Exception {
		login();
		address("张三", 1);
		addToCart("G1002", 0);
		final Activity order = checkout();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(order, R.id.textView_receiver_name).length() > 0;
			}
		});
		// The wechat choice starts another screen; it is launched by hand and, with nothing
		// paying, reports cancellation.
		payType(order, R.id.imageView_check_wechat);
		order.findViewById(R.id.button_pay).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(order).peekNextStartedActivity() != null;
			}
		});
		launch(shadowOf(order).getNextStartedActivity());
		settle(50);
		assertEquals(str(R.string.pay_canceled), ShadowToast.getTextOfLatestToast());
		assertTrue(!ShadowToast.showedToast(str(R.string.pay_success)));
		// payment() returns this user's newest payment, which stays in state 1, unpaid.
		JSONObject p = payment();
		assertEquals(1, p.getInt("state"));
		// A second try with the zhifubao check fails, leaving the same unpaid state, 0.0 paid and
		// the order screen open.
		payType(order, R.id.imageView_check_zhifubao);
		order.findViewById(R.id.button_pay).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "支付失败".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(1, payment().getInt("state"));
		assertEquals(0.0, payment().getDouble("paidAmount"), 0.001);
		assertTrue(!order.isFinishing());
	}

	@Test
	public void myOrdersTabsPagingPayNowAndOpenGoods() throws Exception {
		login();
		// Eleven finished rows (state 6) and one of state 3 fill more than one page of the
		// complete list.
		for (int i = 0; i < 11; i++)
			row(1003, 6, 0);
		row(1001, 3, 0);
		// Payment 30001 is unpaid (state 1) for 22.7 plus 5.0 delivery and holds two rows; row
		// 1004 points at payment 30002, which is never seeded.
		ShopServer.payments.put(30001, new JSONObject().put("paymentId", 30001).put("userId", userId).put("state", 1)
				.put("amount", 22.7).put("paidAmount", 0.0).put("deliverFee", 5.0).put("payType", 2));
		row(1001, 1, 30001);
		row(1002, 1, 30001);
		row(1004, 1, 30002);
		Activity orders = click(main, R.id.relativeLayout_my_order);
		final ListView open = (ListView) orders.findViewById(R.id.listView_uncomplete);
		final ListView done = (ListView) orders.findViewById(R.id.listView_complete);
		// The first page of the complete list holds 10 of the 12 rows.
		waitFor(listed(orders, R.id.listView_complete, 10));
		assertEquals(3, open.getAdapter().getCount());
		assertEquals(str(R.string.now_pay), text(row(open, 1), R.id.button_evaluate));
		click(orders, R.id.button_complete);
		assertEquals(View.VISIBLE, done.getVisibility());
		assertEquals(str(R.string.evaluate), text(row(done, 0), R.id.button_evaluate));
		assertEquals(str(R.string.received_order), text(row(done, 1), R.id.button_evaluate));
		// Selecting the last loaded row and reporting an idle scroll state to the activity, which
		// is its scroll listener, loads the next page: 12 rows.
		done.setSelection(9);
		settle(50);
		((AbsListView.OnScrollListener) orders).onScrollStateChanged(done, 0);
		waitFor(listed(orders, R.id.listView_complete, 12));

		row(done, 0).findViewById(R.id.imageView_icon).performClick();
		assertEquals("G1001", shadowOf(orders).getNextStartedActivity().getStringExtra("goodsNo"));
		// Pay now on open row 1 opens the order screen with both rows of payment 30001. It shows
		// that payment's payType 2 as the pay method and 22.70 + 5.0 = 27.70 to pay.
		row(open, 1).findViewById(R.id.button_evaluate).performClick();
		final Activity order = next(orders);
		assertEquals(2, ((List) order.getIntent().getSerializableExtra("transactionList")).size());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return str(R.string.wechart_recharge).equals(text(order, R.id.textView_pay_method_value));
			}
		});
		assertEquals(2, ((ViewGroup) order.findViewById(R.id.linearLayout_goods)).getChildCount());
		assertEquals("27.70", text(order, R.id.textView_pay_total_money));
		destroy(orders);
		assertFalse(listening("lcdj_order_picture_complete"));
	}

	@Test
	public void scrollPastFivePagesOfOrdersShowsTheLimit() throws Exception {
		login();
		for (int i = 0; i < 50; i++)
			row(1003, 6, 0);
		Activity orders = click(main, R.id.relativeLayout_my_order);
		ListView done = (ListView) orders.findViewById(R.id.listView_complete);
		click(orders, R.id.button_complete);
		// Each pass waits for n rows, selects the last one and reports an idle scroll, so a
		// further page is asked for at 10, 20, 30, 40 and 50 rows. The toast checked after the
		// loop is the limit message.
		for (int n = 10; n <= 50; n += 10) {
			waitFor(listed(orders, R.id.listView_complete, n));
			done.setSelection(n - 1);
			settle(50);
			((AbsListView.OnScrollListener) orders).onScrollStateChanged(done, 0);
		}
		assertEquals(str(R.string.areach_100), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void evaluateBoughtItemWithStarsPhotoAndTextOnlyOnce() throws Exception {
		login();
		row(1001, 3, 0);
		Activity orders = click(main, R.id.relativeLayout_my_order);
		final ListView done = (ListView) orders.findViewById(R.id.listView_complete);
		waitFor(listed(orders, R.id.listView_complete, 1));
		row(done, 0).findViewById(R.id.button_evaluate).performClick();
		// The intent is kept so the same evaluation can be launched again later.
		Intent intent = shadowOf(orders).getNextStartedActivity();
		final Activity evaluate = launch(intent);
		settle(300);
		evaluate.findViewById(R.id.imageView_goods_evaluate_4).performClick();
		evaluate.findViewById(R.id.imageView_service_evaluate_5).performClick();
		evaluate.findViewById(R.id.imageView_whole_evaluate_3).performClick();
		// Add slot 1 opens a popup whose child 1 starts a picker for a result; the reply carries
		// an 80 by 80 bitmap in the data extra.
		evaluate.findViewById(R.id.imageView_add_1).performClick();
		((ViewGroup) popup().getContentView()).getChildAt(1).performClick();
		Intent gallery = shadowOf(evaluate).getNextStartedActivityForResult().intent;
		shadowOf(evaluate).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888)));
		((EditText) evaluate.findViewById(R.id.editText_evaluate_content)).setText("很甜");
		evaluate.findViewById(R.id.button_confirm_evaluate).performClick();
		waitFor(finished(evaluate));
		assertEquals(str(R.string.post_success), ShadowToast.getTextOfLatestToast());
		// The newest stored evaluation must hold the goods, text and star values, plus an uploaded
		// picture whose file name, after the last slash, is a key in the server's files.
		JSONObject e = ShopServer.evaluations.get(ShopServer.evaluations.size() - 1);
		assertEquals(1001, e.getInt("goodsId"));
		assertEquals("很甜", e.getString("evaluateContent"));
		assertEquals(4, e.getInt("goodsStarValue"));
		assertEquals(4, e.getInt("serviceStarValue"));
		assertEquals(3, e.getInt("wholeStarValue"));
		assertTrue(ShopServer.files.containsKey(e.getString("picts").substring(e.getString("picts").lastIndexOf('/') + 1)));
		// Launching the same evaluation again finishes it with the have_evaluated toast.
		Activity again = launch(intent);
		waitFor(finished(again));
		assertEquals(str(R.string.have_evaluated), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cartRulesLoginGateZeroCountPresalesApartAndZeroQuantityDelete() throws Exception {
		main = startApp();
		// Adding to the cart while logged out leads to the login screen instead.
		assertEquals(LoginActivity.class, click(detail("G1001"), R.id.button_add_to_shopping_cart).getClass());
		register();
		logIn();
		final Activity none = detail("G1002");
		// One press of sub takes the starting count to 0; the add is refused with a toast and the
		// screen stays open.
		none.findViewById(R.id.imageView_sub).performClick();
		none.findViewById(R.id.button_add_to_shopping_cart).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "count must be positive".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertTrue(!none.isFinishing());
		addToCart("G1001", 0);
		addToCart("G1006", 0);
		openCart();
		// Paying with nothing checked is refused. With everything checked it is refused because
		// presale and normal goods are split, and nothing starts.
		tab(R.id.button_pay);
		assertEquals(str(R.string.pls_check_goods), ShadowToast.getTextOfLatestToast());
		tab(R.id.button_select_whole);
		tab(R.id.button_pay);
		assertEquals(str(R.string.presales_split_to_saled), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(main).getNextStartedActivity());
		// Row 1 at count 1 goes to 0, which asks whether to delete. The negative button confirms,
		// so G1001 gets state 5 and only G1006 stays.
		row(cart(), 1).findViewById(R.id.imageView_sub).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(str(R.string.delete_zero_count_goods), shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(listed(main, R.id.listView_transaction, 1));
		assertEquals(5, cartRow(1001).getInt("state"));
		assertEquals(0, cartRow(1006).getInt("state"));
		tab(R.id.button_select_whole);
		Activity order = click(main, R.id.button_pay);
		assertEquals(1, ((List) order.getIntent().getSerializableExtra("transactionList")).size());
	}

	@Test
	public void orderRulesAddressPointsShortBalanceThenCashOnDeliveryForPresale() throws Exception {
		register();
		// 50 points and a 10.0 balance: too few points to use, and too little money to pay in
		// full.
		ShopServer.findUser(PHONE).put("score", 50).put("money", 10.0);
		logIn();
		addToCart("G1006", 0);
		final Activity order = checkout();
		waitFor(couponsCounted(order));
		// Paying before any address exists is refused.
		click(order, R.id.button_pay);
		assertEquals(str(R.string.pls_setting_post_address), ShadowToast.getTextOfLatestToast());
		order.findViewById(R.id.imageView_check_score).performClick();
		assertEquals(str(R.string.not_enough_score), ShadowToast.getTextOfLatestToast());
		// The address is seeded after the order screen opened, so it is picked through the address
		// screen.
		address("张三", 1);
		Activity addresses = click(order, R.id.relativeLayout_receiver);
		waitFor(listed(addresses, R.id.listView_address, 1));
		((ListView) addresses.findViewById(R.id.listView_address)).performItemClick(null, 0, 0);
		result(order, addresses);
		payType(order, R.id.imageView_check_vip_money);
		// The balance pays 10.0 toward the order, leaving the payment in state 1 and the balance
		// at 0.
		order.findViewById(R.id.button_pay).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return str(R.string.pls_paid_continue).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(10.0, payment().getDouble("paidAmount"), 0.001);
		assertEquals(1, payment().getInt("state"));
		assertEquals(0.0, ShopServer.findUser(PHONE).getDouble("money"), 0.001);
		// Switching to cash on delivery (payType 4) completes the partly paid order with state 2.
		payType(order, R.id.imageView_check_received_pay);
		order.findViewById(R.id.button_pay).performClick();
		waitFor(finished(order));
		assertEquals(str(R.string.post_success_and_wait_deliver), ShadowToast.getTextOfLatestToast());
		assertEquals(2, payment().getInt("state"));
		assertEquals(4, payment().getInt("payType"));
	}

	// ---- helpers ----

	private void login() throws Exception {
		register();
		logIn();
	}

	/** Registers PHONE on the server. */
	private void register() throws Exception {
		// Posts the account and password as JSON encrypted by CommonUtils.desEncrypt straight to
		// the server, skipping the UI. Reading the response completes the request before userId is
		// looked up.
		HttpURLConnection c = (HttpURLConnection) new URL(ShopServer.base + "/app/mb/RegisterAction").openConnection();
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(CommonUtils.desEncrypt(new JSONObject().put("account", PHONE).put("password", "pw1234").toString()));
		out.close();
		c.getInputStream().close();
		userId = ShopServer.findUser(PHONE).getInt("userId");
	}

	/** Logs in through My Market as a user would. */
	private void logIn() throws Exception {
		if (main == null)
			main = startApp();
		logIn(main, PHONE, "pw1234");
	}

	/** Opens the goods detail, raises the count by adds, and adds it to the cart. */
	private void addToCart(String goodsNo, int adds) throws Exception {
		Activity detail = detail(goodsNo);
		for (int i = 0; i < adds; i++)
			detail.findViewById(R.id.imageView_add).performClick();
		detail.findViewById(R.id.button_add_to_shopping_cart).performClick();
		// The detail screen finishes only after a successful add, so this also waits for the
		// server.
		waitFor(finished(detail));
	}

	private Activity detail(String goodsNo) throws Exception {
		final Activity detail = launch(new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class).putExtra("goodsNo", goodsNo));
		// A non-empty price means the goods have loaded from the server.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(detail, R.id.textView_price).length() > 0;
			}
		});
		return detail;
	}

	/** Selects the whole cart and presses pay: the order screen opens. */
	private Activity checkout() throws Exception {
		openCart();
		tab(R.id.button_select_whole);
		return click(main, R.id.button_pay);
	}

	/** Hands the result of a screen opened for a result back to the one that opened it. */
	private void result(Activity from, Activity to) {
		// receiveResult matches the request by the intent the opener started, which is the one the
		// opened screen was launched with.
		shadowOf(from).receiveResult(to.getIntent(), shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
	}

	/** Picks coupon index on the order's coupon screen and uses it. */
	private void coupon(Activity order, int index) throws Exception {
		Activity coupons = click(order, R.id.relativeLayout_coupon_select);
		// Every account used here is expected to have three coupons listed.
		waitFor(listed(coupons, R.id.listView_coupon_list, 3));
		((ListView) coupons.findViewById(R.id.listView_coupon_list)).performItemClick(null, index, 0);
		click(coupons, R.id.button_now_use);
		result(order, coupons);
	}

	private void payType(Activity order, int check) throws Exception {
		Activity pay = click(order, R.id.relativeLayout_pay_method);
		pay.findViewById(check).performClick();
		pay.findViewById(R.id.button_pay).performClick();
		result(order, pay);
	}

	private int address(String name, int isDefault) throws Exception {
		// Ids count up from 30100 with the map's size, unique while nothing is removed; isDefault
		// is 1 or 0.
		int id = 30100 + ShopServer.addresses.size();
		ShopServer.addresses.put(id, new JSONObject().put("addressId", id).put("userId", userId).put("isDefault", isDefault)
				.put("acceptUserName", name).put("area", "北京").put("address", "长安街1号").put("contact", "13800000000"));
		return id;
	}

	/** A transaction of the user in the given state, as the shop's server would hold it. */
	private void row(int goodsId, int state, int paymentId) throws Exception {
		JSONObject g = ShopServer.goods.get(goodsId);
		// Ids start at 20000 and updateTime equals the id, so later seeded rows read as newer.
		int id = 20000 + ShopServer.transactions.size();
		JSONObject t = new JSONObject().put("id", id).put("buyUserId", userId).put("goodsUserId", 1).put("pict", g.get("picts"))
				.put("count", 1).put("state", state).put("paymentId", paymentId).put("payType", 2).put("updateTime", id);
		// The goods fields are copied from the server's goods entry, so the row matches what the
		// shop lists.
		for (String k : "goodsId,goodsTypeId,subTypeId,goodsName,goodsDesc,style,goodsNo,presales,amount".split(","))
			t.put(k, g.get(k));
		ShopServer.transactions.put(id, t);
	}

	private JSONObject payment() {
		JSONObject last = null;
		// Keeps the last of this user's payments met while iterating, or null if there are none.
		for (JSONObject p : ShopServer.payments.values())
			if (p.optInt("userId") == userId)
				last = p;
		return last;
	}

	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static View row(ListView list, int i) {
		// Builds a fresh row view from the adapter rather than finding one on screen.
		return list.getAdapter().getView(i, null, list);
	}

	/** The order screen has counted the new account's two usable coupons. */
	private static Callable<Boolean> couponsCounted(final Activity order) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return text(order, R.id.textView_coupon_count).contains("2");
			}
		};
	}

	static Callable<Boolean> listed(final Activity a, final int id, final int count) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Requires an exact count, so it waits for a whole page to land, not just any
				// rows.
				return ((AdapterView) a.findViewById(id)).getAdapter().getCount() == count;
			}
		};
	}

	private JSONObject cartRow(int goodsId) throws Exception {
		// Returns this user's first row for the goods, or null.
		for (JSONObject t : ShopServer.transactions.values())
			if (t.getInt("goodsId") == goodsId && t.getInt("buyUserId") == userId)
				return t;
		return null;
	}

	/** Opens the cart tab and waits for its first sync with the server. */
	private void openCart() throws Exception {
		final int[] replies = { 0 };
		// Registered before the tab is clicked so the first transaction reply cannot be missed.
		main.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				replies[0]++;
			}
		}, new IntentFilter("lcdj_get_transaction_complete"));
		tab(R.id.relativeLayout_shopping_cart);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return replies[0] > 0;
			}
		});
		settle(50);
	}

	private ListView cart() {
		return (ListView) main.findViewById(R.id.listView_transaction);
	}

	private void tab(int id) throws Exception {
		main.findViewById(id).performClick();
		settle(50);
	}

	/** Clicks a view and opens the screen it started, if any. */
	private Activity click(Activity a, int id) throws Exception {
		a.findViewById(id).performClick();
		settle(50);
		// next, from the base class, returns the screen the click started, if any.
		return next(a);
	}

	static String text(Object parent, int id) {
		View v = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
