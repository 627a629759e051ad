/*
 * Tests browsing goods through the main screen's tabs and the community-goods screens, using the
 * goods and type tree seeded in ShopServer. startTypes starts the app and waits until
 * PsApplication.instance.secondaryList holds the category tree. tab() returns the view of the
 * fragment now shown, and the search, goods-list and type screens are placed inside its
 * linearLayout_sub_view. search() and waitForCount poll adapter counts until they are exactly
 * right. addGoods inserts extra self-run goods straight into ShopServer.goods, and paging is
 * driven by laying out a grid and calling its scroll listener directly.
 */
package com.zm.DragonMarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zm.DragonMarket.Activity.EMarketActivity;
import com.zm.DragonMarket.Activity.GoodsDetailActivity;
import com.zm.DragonMarket.Activity.MainActivity;
import com.zm.DragonMarket.Activity.UserGoodsListActivity;
import com.zm.DragonMarket.model.Shop;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import shopserver.ShopServer;

/** Jobs 13-15: search, goods by category with sub-type tabs and paging, community goods by type. */
public class GoodsBrowseTest extends AppTestBase {

	@Test
	public void searchFromTheHomeBarListsMatchesAndOpensOne() throws Exception {
		MainActivity main = startTypes();
		main.findViewById(R.id.relativeLayout_search).performClick();
		View search = tab(main).findViewById(R.id.linearLayout_sub_view);
		// Searching with an empty box must only show the prompt toast, without sending a request.
		search.findViewById(R.id.imageView_search).performClick();
		assertEquals(main.getString(R.string.pls_input_search_condition), ShadowToast.getTextOfLatestToast());

		// The seeded goods give exactly one match for this word, goods 1001.
		ListView list = search(search, "苹果", 1);
		assertEquals("红富士苹果", ((Shop) list.getAdapter().getItem(0)).getGoodsName());
		// A null view is enough because the list's item listener works only from the position.
		list.performItemClick(null, 0, 0);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(1001, ((Shop) detail.getSerializableExtra("goods")).getId());
		// closed, it no longer listens
		search.findViewById(R.id.imageView_back).performClick();
		// After back, the search screen must have unregistered its receiver for the search reply.
		assertEquals(0, shadowOf(RuntimeEnvironment.getApplication())
				.getReceiversForIntent(new Intent("lcdj_search_goods_complete")).size());
	}

	@Test
	public void searchingAgainPagesOnAndANewWordStartsOver() throws Exception {
		// Adds 12 goods named with the word plus 0 to 11, under type 3 and sub-type 31.
		addGoods(12, 3, 31, "礼盒");
		MainActivity main = startTypes();
		main.findViewById(R.id.relativeLayout_search).performClick();
		View search = tab(main).findViewById(R.id.linearLayout_sub_view);
		// The first search shows one page of 10. Searching the same word again pages on, giving
		// all 12. A different word starts a new list with its single match.
		search(search, "礼盒", 10);
		search(search, "礼盒", 12);
		search(search, "大米", 1);
	}

	@Test
	public void categoryTabListsGoodsFiltersBySubTypeAndPages() throws Exception {
		// Together with the seeded goods of category 0, the category holds 13 goods: 10 on the
		// first page and 3 more on the next.
		addGoods(11, 1, 11, "苹果礼盒");
		MainActivity main = startTypes();
		main.findViewById(R.id.relativeLayout_go_market).performClick();
		settle(50);
		GridView categories = (GridView) tab(main).findViewById(R.id.gridView_category);
		categories.performItemClick(null, 0, 0);
		View list = tab(main).findViewById(R.id.linearLayout_sub_view);
		final GridView grid = (GridView) list.findViewById(R.id.gridView_goods);
		waitForCount(grid, 10);
		// scrolled to the end: the next page
		grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 480, 20000);
		((AbsListView.OnScrollListener) ReflectionHelpers.getField(grid, "mOnScrollListener"))
				.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitForCount(grid, 13);

		// The child with view id 12 is tapped; afterwards the grid must hold only goods 1002,
		// which the sub-type filter selects.
		list.findViewById(12).performClick();
		waitForCount(grid, 1);
		assertEquals(1002, ((Shop) grid.getAdapter().getItem(0)).getId());

		// a category without goods: its empty grid comes to rest
		list.findViewById(R.id.imageView_back).performClick();
		// Category 3 has no goods. The test only requires that the idle scroll on its empty grid
		// does not throw.
		categories.performItemClick(null, 3, 0);
		GridView empty = (GridView) tab(main).findViewById(R.id.linearLayout_sub_view).findViewById(R.id.gridView_goods);
		settle(300);
		((AbsListView.OnScrollListener) ReflectionHelpers.getField(empty, "mOnScrollListener"))
				.onScrollStateChanged(empty, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void eMarketOverlayOpensCommunityGoodsOfASubType() throws Exception {
		MainActivity main = startTypes();
		// opened before the type list has arrived, it fills in when the list comes
		PsApplication.instance.secondaryList = new ArrayList();
		((GridView) main.findViewById(R.id.gridView_nav)).performItemClick(null, 0, 0);
		GridView types = (GridView) tab(main).findViewById(R.id.linearLayout_sub_view)
				.findViewById(R.id.gridView_goods);
		assertEquals(0, types.getAdapter().getCount());
		// Reloading the type tree is expected to fill the open overlay with the 3 sub-types.
		PsApplication.mApp.getTaskImpl().getGoodsType(0L);
		waitForCount(types, 3);
		types.performItemClick(null, 0, 0);
		// Tapping a sub-type is expected to start the community goods list, titled with its type
		// name.
		Activity list = next(main);
		assertEquals("二手闲置", ((TextView) list.findViewById(R.id.textView_title)).getText().toString());
		GridView grid = (GridView) list.findViewById(R.id.gridView_goods);
		waitForCount(grid, 1);
		assertEquals(2001, ((Shop) grid.getAdapter().getItem(0)).getId());
		grid.performItemClick(null, 0, 0);
		assertEquals(GoodsDetailActivity.class.getName(),
				shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void eMarketActivityOpensAllCommunityGoodsOfAType() throws Exception {
		startTypes();
		Activity market = Robolectric.buildActivity(EMarketActivity.class).setup().get();
		GridView types = (GridView) market.findViewById(R.id.gridView_goods);
		// Two sub-types are shown. Position 1, with id 1, is tapped and must open a
		// UserGoodsListActivity holding one goods.
		assertEquals(2, types.getAdapter().getCount());
		types.performItemClick(null, 1, 1);
		Activity list = next(market);
		assertEquals(UserGoodsListActivity.class, list.getClass());
		waitForCount((GridView) list.findViewById(R.id.gridView_goods), 1);

		// "all" of a type: every goods of the type
		Intent all = new Intent(market, UserGoodsListActivity.class).putExtra("type", 101).putExtra("name", "二手闲置");
		waitForCount((GridView) launch(all).findViewById(R.id.gridView_goods), 2);

		// a type list reloaded while the screen is open replaces the shown sub-types
		ShopServer.typeTree.getJSONArray("userGoodsType").getJSONObject(0).getJSONArray("subType").remove(1);
		PsApplication.mApp.getTaskImpl().getGoodsType(0L);
		waitForCount(types, 1);
		destroy(market);
		// Once destroyed, the screen must no longer listen for picture replies.
		assertFalse(listening("lcdj_go_to_market_picture_complete"));
	}

	@Test
	public void eMarketOpenedBeforeTheTypeListFillsOnItsArrival() throws Exception {
		startTypes();
		// The list is emptied before the screen is created, so the screen first shows nothing and
		// must fill itself when the reload arrives.
		PsApplication.instance.secondaryList = new ArrayList();
		Activity market = Robolectric.buildActivity(EMarketActivity.class).setup().get();
		PsApplication.mApp.getTaskImpl().getGoodsType(0L);
		waitForCount((GridView) market.findViewById(R.id.gridView_goods), 2);
	}

	@Test
	public void aReusedCommunityRowShowsItsOwnPriceAndPicture() throws Exception {
		// Goods 2100 has an amount and no pictures, sharing type 102 with the seeded goods 2003.
		ShopServer.goods.put(2100, new JSONObject().put("goodsId", 2100).put("userId", 2).put("goodsNo", "U2100").put("isSelf", 0)
				.put("state", 1).put("itemType", 1).put("goodsTypeId", 102).put("subTypeId", 121).put("goodsName", "旧沙发")
				.put("amount", 50.0));
		startTypes();
		Activity list = launch(new Intent(PsApplication.instance, UserGoodsListActivity.class).putExtra("type", 102));
		final GridView grid = (GridView) list.findViewById(R.id.gridView_goods);
		waitForCount(grid, 2);
		// Finds which position holds goods 2003, because the server's order is not assumed; the
		// other position holds 2100.
		final int service = ((Shop) grid.getAdapter().getItem(0)).getId() == 2003 ? 0 : 1;
		// A row built from scratch for 2100 gives the picture that a row with no image of its own
		// shows.
		final View fresh = grid.getAdapter().getView(1 - service, null, grid);
		// Waits until the 2003 row's picture has loaded and so differs from that picture.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return picture(grid.getAdapter().getView(service, null, grid)) != picture(fresh);
			}
		});
		// The loaded 2003 row is reused as the convert view for 2100. The reused row must show
		// 2100's price area and the same Bitmap object as the fresh row, not 2003's picture.
		View row = grid.getAdapter().getView(1 - service, grid.getAdapter().getView(service, null, grid), grid);
		assertEquals(View.VISIBLE, row.findViewById(R.id.relativeLayout_money).getVisibility());
		assertSame(picture(fresh), picture(row));
	}

	private static Bitmap picture(View row) {
		return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.imageView_goods_picture)).getDrawable()).getBitmap();
	}

	/** Starts the app and waits for the category tree. */
	private MainActivity startTypes() throws Exception {
		MainActivity main = startApp();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return PsApplication.instance.secondaryList.size() > 0;
			}
		});
		return main;
	}

	/** The view of the tab shown. */
	private static View tab(MainActivity main) {
		// Tabs are fragments placed in R.id.content, so the one found there is the tab shown.
		return main.getSupportFragmentManager().findFragmentById(R.id.content).getView();
	}

	private static ListView search(View search, String word, int count) throws Exception {
		EditText box = (EditText) search.findViewById(R.id.editText_condition);
		box.setText(word);
		search.findViewById(R.id.imageView_search).performClick();
		ListView list = (ListView) search.findViewById(R.id.listView_goods);
		waitForCount(list, count);
		// After a further pause the count is checked again, so a page arriving late would break
		// the exact count.
		settle(100);
		assertEquals(count, list.getAdapter().getCount());
		return list;
	}

	private static void waitForCount(final AdapterView view, final int count) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return view.getAdapter().getCount() == count;
			}
		});
	}

	/** Self-run goods on shelf, named name0, name1 ... */
	private static void addGoods(int n, int typeId, int subTypeId, String name) throws Exception {
		for (int i = 0; i < n; i++) {
			// Ids start at 3000 so that they never overwrite the seeded goods; every item has an
			// amount of 1.0 and an empty picture list.
			int id = 3000 + i;
			ShopServer.goods.put(id, new JSONObject().put("goodsId", id).put("userId", 1).put("goodsNo", "T" + id)
					.put("isSelf", 1).put("state", 1).put("itemType", 1).put("goodsTypeId", typeId)
					.put("subTypeId", subTypeId).put("goodsName", name + i).put("amount", 1.0).put("picts", ""));
		}
	}
}
