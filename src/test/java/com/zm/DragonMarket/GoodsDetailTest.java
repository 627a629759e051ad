/*
 * Tests GoodsDetailActivity opened by goods number and opened from a community goods list, and the
 * evaluation list reached from it, against ShopServer data. byNo starts the app, launches the
 * detail screen with a goodsNo extra and returns once a title is shown or the screen is closing.
 * evaluate adds evaluations of goods 1001 with the given star values, ids from 500 and user names
 * ending in 1, 2, 3 and so on. Two tests finish by destroying a screen and checking that its
 * receiver is gone.
 */
package com.zm.DragonMarket;

import static com.zm.DragonMarket.AccountTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zm.DragonMarket.Activity.EvaluateListActivity;
import com.zm.DragonMarket.Activity.GoodsDetailActivity;
import com.zm.DragonMarket.Activity.UserGoodsListActivity;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

/** Jobs 16 and 17: goods detail, by goods or by goods number, and the evaluation list. */
public class GoodsDetailTest extends AppTestBase {

	@Test
	public void goodsNumberOpensDetailWithOtherGoodsAndEvaluationSummary() throws Exception {
		// Three evaluations rated 5, 4 and 1.
		evaluate(5, 4, 1);
		final Activity detail = byNo("G1001");
		assertEquals("红富士苹果", text(detail, R.id.textView_goods_title));
		assertEquals("12.8", text(detail, R.id.textView_price));
		// The evaluation summary and the shop's other goods arrive in separate replies, so the
		// wait requires both.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(detail, R.id.textView_evaluate).length() > 0
						&& ((LinearLayout) detail.findViewById(R.id.linearLayout_other_goods)).getChildCount() > 0;
			}
		});
		// The expected 66 is 2 of the 3 evaluations, rated 5 and 4, as a percentage with the
		// fraction dropped.
		assertEquals("66" + detail.getString(R.string.buy_users_percent), text(detail, R.id.textView_evaluate));
		assertEquals(detail.getString(R.string.sold_count) + "0", text(detail, R.id.textView_sold_count));
		// the shop's other goods on shelf
		assertEquals(5, ((LinearLayout) detail.findViewById(R.id.linearLayout_other_goods)).getChildCount());
		// The store info block stays hidden for this goods.
		assertEquals(View.GONE, detail.findViewById(R.id.linearLayout_store_info).getVisibility());
	}

	@Test
	public void communityGoodsFromAListShowTheSellersContactAddressAndPhone() throws Exception {
		startApp();
		// The seeded community type 111 holds exactly one goods.
		Activity list = launch(new Intent(PsApplication.instance, UserGoodsListActivity.class).putExtra("type", 111));
		final AdapterView grid = (AdapterView) list.findViewById(R.id.gridView_goods);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter().getCount() == 1;
			}
		});
		grid.performItemClick(null, 0, 0);
		Activity detail = next(list);
		assertEquals("九成新手机", text(detail, R.id.textView_goods_title));
		assertEquals("老王", text(detail, R.id.textView_user_name_value));
		assertEquals("幸福小区3栋", text(detail, R.id.textView_address_value));
		assertEquals("13900000002", text(detail, R.id.textView_phone_value));
		// Goods from the community list hide the evaluation row and show the seller's name,
		// address and phone instead.
		assertEquals(View.GONE, detail.findViewById(R.id.relativeLayout_goods_evaluate).getVisibility());
	}

	@Test
	public void unknownGoodsNumberIsToldAndTheScreenCloses() throws Exception {
		Activity detail = byNo("G9999");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		// The server's error text is shown as it is.
		assertEquals("goods not found", ShadowToast.getTextOfLatestToast());
		assertTrue(detail.isFinishing());
	}

	@Test
	public void evaluateRowOpensThePercentagesAndTheEvaluations() throws Exception {
		evaluate(5, 4, 1);
		Activity detail = byNo("G1001");
		detail.findViewById(R.id.relativeLayout_goods_evaluate).performClick();
		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(EvaluateListActivity.class.getName(), intent.getComponent().getClassName());
		final Activity list = launch(intent);
		final ListView evaluations = (ListView) list.findViewById(R.id.listView_evaluate);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return evaluations.getAdapter().getCount() == 3;
			}
		});
		// With stars 5, 4 and 1, the shares are 2 of 3, 0 of 3 and 1 of 3, with the fraction
		// dropped: 66%, 0% and 33%.
		assertEquals("66%", text(list, R.id.textView_very_good_percent));
		assertEquals("0%", text(list, R.id.textView_so_so_percent));
		assertEquals("33%", text(list, R.id.textView_dissatisfied_percent));
		View row = evaluations.getAdapter().getView(0, null, evaluations);
		// Row 0 is expected to be the third evaluation added, with the middle digits of its user
		// name masked.
		assertEquals("138****0003", ((TextView) row.findViewById(R.id.textView_user_name)).getText().toString());
		assertEquals("评价3", ((TextView) row.findViewById(R.id.textView_evaluate)).getText().toString());
		destroy(list);
		// Once destroyed, the evaluation list must no longer listen for its image replies.
		assertFalse(listening("lcdj_evaluate_get_image_complete"));
	}

	/** Opens goods detail by goods number, as an advert or a web page does, once the goods arrived. */
	private Activity byNo(String goodsNo) throws Exception {
		startApp();
		final Activity detail = launch(new Intent(PsApplication.instance, GoodsDetailActivity.class)
				.putExtra("goodsNo", goodsNo));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// An unknown number closes the screen without a title, so either outcome ends the
				// wait.
				return text(detail, R.id.textView_goods_title).length() > 0 || detail.isFinishing();
			}
		});
		return detail;
	}

	/** Evaluations of goods 1001 on the server, with the given stars. */
	private static void evaluate(int... stars) throws Exception {
		for (int i = 0; i < stars.length; i++) {
			// Names are "1380000000" followed by i + 1, which stays 11 digits only for up to 9
			// evaluations.
			ShopServer.evaluations.add(new JSONObject().put("EvaluateId", 500 + i).put("goodsId", 1001)
					.put("starValue", stars[i]).put("evaluateUserName", "1380000000" + (i + 1))
					.put("evaluateContent", "评价" + (i + 1)).put("picts", "").put("replayContent", "")
					.put("evaluateTime", System.currentTimeMillis()));
		}
	}
}
