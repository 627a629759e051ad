/*
 * Shows the user's posted goods in two lists, complete and uncomplete, and tab buttons switch
 * which list is visible. Data comes back through broadcasts that answer session requests.
 * lcdj_get_posted_goods_complete fills both lists, and lcdj_goods_changed clears them and fetches
 * again. lcdj_update_goods_state_complete applies a state change. Row actions reach onProgress
 * from the adapters, which record selectedPosition and pendingAction; the broadcast handler later
 * reads both and checks which list is visible to find the row, just as onProgress did.
 */
package com.zm.DragonMarket.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.zm.DragonMarket.Adapter.PostedGoodsAdapter;
import com.zm.DragonMarket.PsApplication;
import com.zm.DragonMarket.R;
import com.zm.DragonMarket.callback.ResultListener;
import com.zm.DragonMarket.model.ApiResult;
import com.zm.DragonMarket.model.Shop;
import com.zm.DragonMarket.parser.PacketFactory;
import com.zm.DragonMarket.util.AppConfig;
import com.zm.DragonMarket.util.DialogHelper;

import java.util.ArrayList;
import java.util.List;

public class PostedGoodsActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, ResultListener {

	private ImageView backButton;
	private Button completeTab, uncompleteTab;
	private ListView completeList, uncompleteList;
	private PostedGoodsAdapter completeAdapter, uncompleteAdapter;

	/**
	 * These are the backing lists the adapters were built with; every change here is followed by
	 * notifyDataSetChanged so the views match.
	 */
	private List uncompleteGoods = new ArrayList();
	private List completeGoods = new ArrayList();

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.activity_posted_goods);

		backButton = (ImageView) findViewById(R.id.imageView_back);
		uncompleteTab = (Button) findViewById(R.id.button_uncomplete);
		completeTab = (Button) findViewById(R.id.button_complete);
		uncompleteList = (ListView) findViewById(R.id.listView_uncomplete);
		completeList = (ListView) findViewById(R.id.listView_complete);

		backButton.setOnClickListener(this);
		uncompleteTab.setOnClickListener(this);
		completeTab.setOnClickListener(this);

		uncompleteAdapter = new PostedGoodsAdapter(this, uncompleteGoods,
				getLayoutInflater());
		completeAdapter = new PostedGoodsAdapter(this, completeGoods,
				getLayoutInflater());
		uncompleteAdapter.setListener(this);
		completeAdapter.setListener(this);

		uncompleteList.setAdapter(uncompleteAdapter);
		completeList.setAdapter(completeAdapter);
		uncompleteList.setOnItemClickListener(this);
		completeList.setOnItemClickListener(this);

		// The later-goods action is registered but its branch in handleBroadcast takes no action.
		IntentFilter filter = new IntentFilter(
				"lcdj_get_posted_goods_complete");
		filter.addAction("lcdj_get_later_posted_goods_complete");
		filter.addAction("lcdj_update_goods_state_complete");
		filter.addAction("lcdj_goods_changed");

		registerReceiver(receiver, filter);

		// The complete tab is shown first.
		switchTab(true);

		// The progress shown here is dismissed by the lcdj_get_posted_goods_complete branch.
		loadGoods();
	}

	private void loadGoods() {
		DialogHelper.showProgress(this, R.string.waiting);
		PsApplication.instance	.getSession().getPostedGoods();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		uncompleteAdapter.release();
		completeAdapter.release();
		uncompleteGoods.clear();
	}

	@Override
	protected void onClickView(View view) {
		if (view.getId() == R.id.imageView_back) {
			finish();
		} else if (view.getId() == R.id.button_uncomplete) {
			switchTab(false);
		} else if (view.getId() == R.id.button_complete) {
			switchTab(true);
		}
	}

	/**
	 * Only tab styling and list visibility change; both lists keep their data, and INVISIBLE keeps
	 * their layout space.
	 */
	private void switchTab(boolean useCompleteList) {
		if (useCompleteList) {
			uncompleteTab.setBackgroundResource(R.drawable.bg_unactive);
			uncompleteTab.setTextColor(Color.GRAY);
			completeTab.setBackgroundResource(R.drawable.bg_active);
			completeTab.setTextColor(Color.WHITE);

			completeList.setVisibility(View.VISIBLE);
			uncompleteList.setVisibility(View.INVISIBLE);
		} else {
			completeTab.setBackgroundResource(R.drawable.bg_unactive);
			completeTab.setTextColor(Color.GRAY);
			uncompleteTab.setBackgroundResource(R.drawable.bg_active);
			uncompleteTab.setTextColor(Color.WHITE);

			uncompleteList.setVisibility(View.VISIBLE);
			completeList.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void handleBroadcast(Context context, Intent intent) {
		if ("lcdj_get_posted_goods_complete".equals(intent.getAction())) {
			DialogHelper.dismissProgress();

			byte[] buffer = intent.getByteArrayExtra(AppConfig.ResultKeys.resultKey);
			ApiResult result = PacketFactory.newResponseDecoder()
					.parsePostedGoods(buffer);
			// A null or non-200 result shows the server message when present, or else a generic
			// string, and leaves both lists untouched.
			if (result == null || result.getCode() != 200) {
				if (result != null && result.getMessage() != null
						&& result.getMessage().length() > 0)
					DialogHelper.showCustomToast(this, result.getMessage());
				else
					DialogHelper
							.showToast(this, R.string.get_posted_goods_failed);
				return;
			}

			// The decoder returns completed goods in the data slot and uncompleted goods in the
			// error slot.
			List completeShops = (List) result.getData();
			List uncompleteShops = (List) result.getError();
			// New goods are appended, not replaced, so a reload relies on the lcdj_goods_changed
			// branch having cleared the lists first.
			if (uncompleteShops != null)
				uncompleteGoods.addAll(uncompleteShops);
			if (completeShops != null)
				completeGoods.addAll(completeShops);

			uncompleteAdapter.notifyDataSetChanged();
			completeAdapter.notifyDataSetChanged();
		} else if ("lcdj_get_later_posted_goods_complete"
				.equals(intent.getAction())) {

		} else if ("lcdj_goods_changed".equals(intent.getAction())) {
			// The lists are cleared before the new request so the first branch appends to empty
			// lists.
			uncompleteGoods.clear();
			completeGoods.clear();
			uncompleteAdapter.notifyDataSetChanged();
			completeAdapter.notifyDataSetChanged();
			PsApplication.instance	.getSession().getPostedGoods();
		} else if ("lcdj_update_goods_state_complete"
				.equals(intent.getAction())) {
			DialogHelper.dismissProgress();
			byte[] buffer = intent.getByteArrayExtra(AppConfig.ResultKeys.resultKey);
			ApiResult result = PacketFactory.newResponseDecoder()
					.parseStatus(buffer);
			if (result == null || result.getCode() != 200) {
				// The failure text depends on the action that was sent: 1 re-shelve, 2 off-shelf,
				// 3 delete.
				int msgId = 0;
				if (pendingAction == 1)
					msgId = R.string.re_shelves_failed;
				else if (pendingAction == 2)
					msgId = R.string.off_shelf_failed;
				else if (pendingAction == 3)
					msgId = R.string.delete_failed;

				if (result != null && result.getMessage() != null
						&& result.getMessage().length() > 0)
					DialogHelper.showCustomToast(this, result.getMessage());
				else
					DialogHelper.showToast(this, msgId);
				return;
			}

			// The visible list decides which list selectedPosition indexes, using the same test
			// onProgress used.
			if (completeList.getVisibility() == View.VISIBLE) {
				Shop goods = (Shop) completeGoods.get(selectedPosition);
				// Only an off-shelf (2) changes the complete list: the item gets state 2 and moves
				// to the top of the uncomplete list.
				if (pendingAction == 2) {
					completeGoods.remove(selectedPosition);
					goods.setState(2);
					uncompleteGoods.add(0, goods);
				}

			} else {
				Shop goods = (Shop) uncompleteGoods.get(selectedPosition);
				// Action 1 moves the item to the top of the complete list with state 1; action 3
				// removes it outright.
				if (pendingAction == 1) {
					uncompleteGoods.remove(selectedPosition);
					goods.setState(1);
					completeGoods.add(0, goods);
				} else if (pendingAction == 3) {
					uncompleteGoods.remove(selectedPosition);
				}
			}
			uncompleteAdapter.notifyDataSetChanged();
			completeAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResult(Shop goods) {
	}

	@Override
	public void onAction(int code) {
	}

	/**
	 * Row index reported by the adapter in onProgress; it indexes whichever list is visible.
	 */
	private int selectedPosition;

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		Shop goods = null;
		// The parent view decides which backing list the position belongs to.
		if (parent == uncompleteList) {
			goods = (Shop) uncompleteGoods.get(position);
		} else if (parent == completeList) {
			goods = (Shop) completeGoods.get(position);
		}

		Intent intent = new Intent(this, GoodsDetailActivity.class);
		intent.putExtra("goods", goods);
		startActivity(intent);
	}

	/**
	 * Last state change sent (1, 2 or 3). The update reply reads it to choose the failure text and
	 * how to move the row.
	 */
	private int pendingAction;

	@Override
	public void onProgress(int progress, int pos) {
		// progress is the row action code. Code 1 on the complete list opens
		// PostLifeServiceActivity with the goods; on the uncomplete list it requests state 1. Code
		// 2 requests state 2 on the complete list and state 3 on the uncomplete list.
		selectedPosition = pos;
		if (progress == 1) {
			if (completeList.getVisibility() == View.VISIBLE) {
				Shop goods = (Shop) completeGoods.get(selectedPosition);
				Intent intent = new Intent(this, PostLifeServiceActivity.class);
				intent.putExtra("goods", goods);
				startActivity(intent);

			} else {
				// update goods
				DialogHelper.showProgress(this, R.string.waiting);
				Shop goods = (Shop) uncompleteGoods.get(selectedPosition);
				pendingAction = 1;
				// The state code sent matches pendingAction, so the reply branch can move the row
				// without more data.
				PsApplication.instance	.getSession().updateGoodsState(goods.getId(), 1);
			}
		} else if (progress == 2) {
			// set off shelves
			DialogHelper.showProgress(this, R.string.waiting);
			if (completeList.getVisibility() == View.VISIBLE) {
				Shop goods = (Shop) completeGoods.get(selectedPosition);
				pendingAction = 2;
				PsApplication.instance	.getSession().updateGoodsState(goods.getId(), 2);

			} else {
				// delete
				Shop goods = (Shop) uncompleteGoods.get(selectedPosition);
				DialogHelper.showProgress(this, R.string.waiting);
				pendingAction = 3;
				PsApplication.instance	.getSession().updateGoodsState(goods.getId(), 3);
			}
		}
	}
}
