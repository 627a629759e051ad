/*
 * Shows a grid of goods for one type taken from the launching intent, loading them page by page
 * through the session. Each load shows a progress dialog and calls getGoodsListByType. The reply
 * arrives as a broadcast: handleBroadcast decodes it, keeps only items whose type or sub-type
 * matches, appends them to the goodsList the adapter shows, and advances pageNo. Scrolling to the
 * last cell while idle requests the next page until an empty reply sets isLastPage. A life-service
 * change restarts from page 1, and a buy reply saves orders and broadcasts a transaction change.
 */
package com.zm.DragonMarket.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zm.DragonMarket.Adapter.UserGoodsAdapter;
import com.zm.DragonMarket.PsApplication;
import com.zm.DragonMarket.R;
import com.zm.DragonMarket.database.DaoFactory;
import com.zm.DragonMarket.database.DataStore;
import com.zm.DragonMarket.model.ApiResult;
import com.zm.DragonMarket.model.Shop;
import com.zm.DragonMarket.model.Sku;
import com.zm.DragonMarket.parser.PacketFactory;
import com.zm.DragonMarket.util.DialogHelper;
import com.zm.DragonMarket.util.AppConfig.ResultKeys;

import java.util.ArrayList;
import java.util.List;

public class UserGoodsListActivity extends BaseActivity implements
		View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
	private ImageView backImage;
	private GridView goodsGrid;
	private TextView titleView;
	private LinearLayout postServiceLayout;
	/**
	 * Displays goodsList itself, so changes to that list show only after notifyDataSetChanged.
	 */
	private UserGoodsAdapter adapter;
	/**
	 * Taken from the "type" extra (0 if absent); used both in the request and in the client-side
	 * filter of returned items.
	 */
	private int goodsType;
	/**
	 * Gathers matching items across every loaded page; emptied on a life-service change and in
	 * onDestroy.
	 */
	private List goodsList = new ArrayList();
	/**
	 * Set from a matching Sku in initViews; loadGoods takes its own page parameter, which shadows
	 * this field.
	 */
	private int page = 1;
	private HorizontalScrollView typeScrollView;
	/**
	 * Counts pages loaded; the next request is always pageNo + 1,
	 * so the first load asks for page 1.
	 */
	private int pageNo = 0;
	/**
	 * Set when a successful reply has no goods; after that, scrolling to the bottom requests no
	 * more pages.
	 */
	private boolean isLastPage = false;

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.activity_user_goods_list);
		backImage = (ImageView) findViewById(R.id.imageView_back);
		goodsGrid = (GridView) findViewById(R.id.gridView_goods);
		titleView = (TextView) findViewById(R.id.textView_title);
		postServiceLayout = (LinearLayout) findViewById(R.id.linearLayout_post_life_service);
		typeScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView_type);

		backImage.setOnClickListener(this);
		goodsGrid.setOnItemClickListener(this);
		postServiceLayout.setOnClickListener(this);
		goodsType = getIntent().getIntExtra("type", 0);
		titleView.setText(getIntent().getStringExtra("name"));
		// The first action carries the goods-list reply that handleBroadcast parses; the other two
		// report a life-service change and a purchase result.
		IntentFilter filter = new IntentFilter(
				"lcdj_get_goods_user_list_complete");
		filter.addAction("lcdj_life_service_changed");
		filter.addAction("lcdj_buy_goods_complete");
		// Paired with unregisterReceiver in onDestroy; all actions arrive through
		// handleBroadcast.
		registerReceiver(receiver, filter);
		// The adapter gets the same list instance, so items appended later appear once it is
		// notified.
		adapter = new UserGoodsAdapter(this, goodsList, getLayoutInflater());
		adapter.setMode(0);
		goodsGrid.setAdapter(adapter);
		goodsGrid.setOnItemClickListener(this);
		loadGoods(pageNo + 1);
		// Scans the application's secondaryList for an Sku whose stock or parent id equals
		// goodsType; if several match, the last one wins and its sold value ends up in page.
		for (int i = 0; i < PsApplication.instance.secondaryList.size(); i++) {
			Sku sku = (Sku) PsApplication.instance.secondaryList.get(i);
			if (sku.getStock() == goodsType || sku.getParentId() == goodsType) {
				page = sku.getSold();
			}
		}
		postServiceLayout.setVisibility(View.GONE);
		goodsGrid.setOnScrollListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		adapter.onDestroy();
		// Runs after the adapter's own cleanup, dropping the references to the loaded goods.
		goodsList.clear();
	}

	@Override
	public void onClick(View v) {
		// Back finishes this screen; the post-service layout opens PostLifeServiceActivity.
		if (v.getId() == R.id.imageView_back) {
			this.finish();
		} else if (v.getId() == R.id.linearLayout_type) {

		} else if (v.getId() == R.id.linearLayout_filter) {

		} else if (v.getId() == R.id.linearLayout_post_life_service) {
			Intent i = new Intent(this, PostLifeServiceActivity.class);
			startActivity(i);
		}
	}

	/**
	 * Shows a progress dialog, then asks the session for the given page of goodsType goods;
	 * handleBroadcast dismisses the dialog when the list-complete broadcast arrives.
	 */
	private void loadGoods(int page) {
		DialogHelper.showProgress(this, R.string.waiting);
		PsApplication.instance.getSession().getGoodsListByType(goodsType,
				false, page, 0);
	}

	@Override
	protected void handleBroadcast(Context context, Intent intent) {
		if (intent.getAction().equals(
				"lcdj_get_goods_user_list_complete")) {
			DialogHelper.dismissProgress();
			byte[] data = intent.getByteArrayExtra(ResultKeys.resultKey);
			// A null or non-200 result falls through to the server-message toast or the generic
			// network-error toast below.
			ApiResult res = PacketFactory.newResponseDecoder().parseGoodsList(data);
			if (res != null && res.getCode() == 200) {
				List<Shop> goodsReturned = (List<Shop>) res.getData();
				int count = 0;
				// Example: a page of 10 items where 4 match adds 4 to goodsList and moves pageNo
				// from 1 to 2.
				if (goodsReturned != null && goodsReturned.size() > 0) {
					for (int i = 0; i < goodsReturned.size(); i++) {
						// An item is kept when either its sub-type or its type equals goodsType.
						if (goodsReturned.get(i).getSubTypeId() == goodsType || goodsReturned.get(i).getGoodsTypeId() == goodsType) {
							goodsList.add(goodsReturned.get(i));
							count++;
						}
					}
					// A page whose items all fail the filter still counts, so the next page is
					// requested next time.
					pageNo++;
				} else {
					// A null or empty page marks the end; pageNo stays where it is.
					isLastPage = true;
				}
				// Runs for every successful reply, including the final empty one.
				adapter.notifyDataSetChanged();
			} else if (res != null && res.getMessage() != null
					&& res.getMessage().length() > 0) {
				DialogHelper.showCustomToast(this, res.getMessage());
			} else {
				DialogHelper.showToast(this, R.string.network_error);
			}
		} else if (intent.getAction().equals(
				"lcdj_buy_goods_complete")) {
			DialogHelper.dismissProgress();
			byte[] data = intent.getByteArrayExtra(ResultKeys.resultKey);
			// On success, any returned orders are saved locally, then lcdj_transaction_changed is
			// broadcast even when the order list is empty.
			ApiResult res = PacketFactory.newResponseDecoder().parseTransactions(data);
			if (res != null && res.getCode() == 200) {
				List buyOrders = (List) res.getData();
				if (buyOrders != null && buyOrders.size() > 0) {
					// A store is opened for each reply and closed right after saving.
					DataStore dataStore = DaoFactory
							.createRepository(UserGoodsListActivity.this);
					dataStore.saveOrders(buyOrders);
					dataStore.close();
				}
				sendBroadcast(new Intent(
						"lcdj_transaction_changed"));
			} else if (res != null && res.getMessage() != null
					&& res.getMessage().length() > 0) {
				DialogHelper.showCustomToast(this, res.getMessage());
			} else {
				DialogHelper.showToast(this, R.string.network_error);
			}
		} else if ("lcdj_life_service_changed".equals(intent
				.getAction())) {
			// Empties the list and refreshes the grid before requesting page 1 again, so old items
			// do not mix with the new first page.
			goodsList.clear();
			adapter.notifyDataSetChanged();
			pageNo = 0;
			loadGoods(pageNo + 1);
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if (parent.getId() == R.id.gridView_goods) {
			// position indexes goodsList directly, the same list the adapter displays.
			Shop goods = (Shop) goodsList.get(position);
			Intent intentDetail = new Intent(this, GoodsDetailActivity.class);
			intentDetail.putExtra("goods", goods);
			startActivity(intentDetail);
		}
	}

	@Override
	protected void onClickView(View v) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (!isLastPage) {
			// The grid is at the bottom when the last visible position equals getCount() - 1; a
			// load is requested only once scrolling has stopped there.
			if (view.getLastVisiblePosition() == (view.getCount() - 1)
					&& scrollState == SCROLL_STATE_IDLE) {
				View v = view.getChildAt(view.getChildCount() - 1);
				int[] location = new int[2];
				v.getLocationOnScreen(location);// 获取在屏幕上的绝对坐标
				int y = location[1];
				// pageNo advances only in handleBroadcast, so the page requested here follows the
				// last page that arrived.
				loadGoods(pageNo + 1);
			}
		}
	}
}
