/*
 * Shows a two-level category browser: a menu list built from PsApplication.instance.secondaryList
 * and a grid of the chosen entry's subtypes. setupMenu builds the menu and selectMenu fills the
 * grid. A "get_type_list_complete" broadcast rebuilds both while keeping the current position. A
 * grid click opens UserGoodsListActivity. The search icon pushes a GoodsSearchView onto viewStack,
 * and refreshSubView shows it in place of the main layout until onAction pops it.
 */
package com.zm.DragonMarket.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zm.DragonMarket.Adapter.GoToMarketGoodsAdapter;
import com.zm.DragonMarket.Adapter.SimpleTypeAdapter;
import com.zm.DragonMarket.PsApplication;
import com.zm.DragonMarket.R;
import com.zm.DragonMarket.callback.ResultListener;
import com.zm.DragonMarket.model.Shop;
import com.zm.DragonMarket.model.Sku;
import com.zm.DragonMarket.view.BaseViewParent;
import com.zm.DragonMarket.view.ComplaintView;
import com.zm.DragonMarket.view.GoodsSearchView;
import com.zm.DragonMarket.view.GreenPanelView;

import java.util.ArrayList;
import java.util.List;

public class EMarketActivity extends BaseActivity implements
		android.view.View.OnClickListener, AdapterView.OnItemClickListener, ResultListener {

	private ImageView backImage;
	private ImageView searchImage;

	private ListView menuListView;
	private GridView goodsGridView;

	private SimpleTypeAdapter menuAdapter;
	private GoToMarketGoodsAdapter goodsAdapter;

	private List menuItems;
	private List goodsList = new ArrayList();

	/**
	 * Index of the menu entry on screen; -1 before the first selection, and selectMenu ignores a
	 * repeat of the current value.
	 */
	private int selectedMenu = -1;
	private int pageIndex = 0;

	// 我的页面ID，处理跳转，回退
	private List viewStack = new ArrayList();
	/**
	 * refreshSubView toggles mainLayout and subViewLayout so that one is visible and the other
	 * invisible.
	 */
	private LinearLayout mainLayout;
	private LinearLayout subViewLayout;

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_go_to_market);
		initViews();
	}

	private void initViews() {
		menuListView = (ListView) findViewById(R.id.listView_menu);
		goodsGridView = (GridView) findViewById(R.id.gridView_goods);
		goodsAdapter = new GoToMarketGoodsAdapter(this, getLayoutInflater(),
				goodsList);
		goodsGridView.setAdapter(goodsAdapter);

		searchImage = (ImageView) findViewById(R.id.imageView_search);
		backImage = (ImageView) findViewById(R.id.imageView_back);
		searchImage.setOnClickListener(this);
		backImage.setOnClickListener(this);

		setupMenu();
		// Fills the grid for the first entry before the receiver is registered, using whatever
		// secondaryList holds at that moment.
		selectMenu(0);

		IntentFilter triggerTypeFilter = new IntentFilter(
				"get_type_list_complete");
		registerReceiver(receiver, triggerTypeFilter);

		mainLayout = (LinearLayout) findViewById(R.id.linearLayout_main);
		subViewLayout = (LinearLayout) findViewById(R.id.linearLayout_sub_view);
		subViewLayout.setVisibility(View.INVISIBLE);
		goodsGridView.setOnItemClickListener(this);
	}

	private void reloadMenu() {
		// Remembers the current entry, falling back to 0, so a reload keeps the user's place when
		// that entry still exists.
		int index = selectedMenu < 0 ? 0 : selectedMenu;
		setupMenu();
		if (index < menuItems.size()) {
			menuAdapter.setSelectedPosition(index);
			// Reset to -1 so that selectMenu's same-index guard does not skip the reload; with
			// entry 2 shown, selectMenu(2) would otherwise return at once and keep the old goods.
			selectedMenu = -1;
			selectMenu(index);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		goodsAdapter.release();
	}

	@SuppressWarnings("unchecked")
	private void selectMenu(int index) {
		// Indexes past the end of the menu are ignored, as is reselecting the entry already shown.
		if (index == selectedMenu || index >= menuItems.size()) {
			return;
		}

		selectedMenu = index;
		goodsList.clear();

		/** load data **/
		Sku menuItem = (Sku) menuItems.get(index);
		menuItem.getId();

		List secondList = PsApplication.instance.secondaryList;
		// The grid data comes from secondaryList at the same index as the menu, because setupMenu
		// builds menuItems from that list in order; a missing or empty subtype list leaves the
		// grid empty.
		if (secondList != null && selectedMenu < secondList.size()) {
			Sku pps = (Sku) secondList.get(selectedMenu);
			if (pps != null && pps.getSubTypes() != null
					&& pps.getSubTypes().size() > 0) {
				for (int i = 0; i < pps.getSubTypes().size(); i++) {
					// Each subtype becomes a Shop that carries only its name, icon URL and id.
					Shop shop = new Shop();
					Sku sku = (Sku) pps.getSubTypes().get(i);
					shop.setGoodsName(sku.getName());
					shop.setIconUrl(sku.getIconUrl());
					shop.setId(sku.getId());
					goodsList.add(shop);
				}
			}
		}

		goodsAdapter.notifyDataSetChanged();
	}

	private void setupMenu() {
		menuItems = new ArrayList();

		List secondList = PsApplication.instance.secondaryList;
		Sku ps = null;
		// Requires secondaryList to be non-null; each call replaces menuItems and menuAdapter with
		// new objects.
		for (int j = 0; j < secondList.size(); j++) {
			ps = (Sku) secondList.get(j);
			menuItems.add(buildMenuItem(ps.getName(), ps.getId(),
					ps.getParentId()));
		}

		menuAdapter = new SimpleTypeAdapter(this, getLayoutInflater(),
				menuItems);
		menuListView.setAdapter(menuAdapter);
		menuListView.setOnItemClickListener(this);
		menuListView.setDividerHeight(0);
		menuListView.setScrollbarFadingEnabled(true);
	}

	private Sku buildMenuItem(String title, int typeID, int typeImageResID) {
		Sku type = new Sku();
		type.setName(title);
		type.setId(typeID);
		type.setParentId(typeImageResID);
		// Status 1 marks an item whose id equals the value passed as typeImageResID (setupMenu
		// passes the parent id); any other item gets status 2.
		if (typeID == typeImageResID) {
			type.setStatus(1);
		} else {
			type.setStatus(2);
		}
		return type;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if (parent.getId() == R.id.listView_menu) {
			menuAdapter.setSelectedPosition(position);
			menuAdapter.notifyDataSetChanged();
			selectMenu(position);
		} else if (parent.getId() == R.id.gridView_goods) {
			Shop shop = (Shop) goodsList.get(position);
			Intent intent = new Intent(this, UserGoodsListActivity.class);
			intent.putExtra("type", shop.getId());
			// The name passed on is the current menu entry's name when the shop id matches its
			// goods type id or that type id is 0; otherwise it is the shop's own name.
			if (shop.getId() == shop.getGoodsTypeId() || shop.getGoodsTypeId() == 0) {
				intent.putExtra("name", ((Sku) menuItems.get(selectedMenu))
						.getName());
			} else {
				intent.putExtra("name", shop.getGoodsName());
			}

			startActivity(intent);
		}
	}

	@Override
	protected void handleBroadcast(Context context, Intent intent) {
		if (intent.getAction().equals("get_type_list_complete")) {
			reloadMenu();
		}
	}

	public void refreshSubView() {
		// Only the top of viewStack is shown; with an empty stack the sub layout is emptied and
		// the main layout returns.
		if (viewStack.size() == 0) {
			// 显示主界面，隐藏子界面
			mainLayout.setVisibility(View.VISIBLE);
			subViewLayout.setVisibility(View.INVISIBLE);
			subViewLayout.removeAllViews();
		} else {
			// 隐藏主界面，显示子界面
			BaseViewParent vp = (BaseViewParent) viewStack
					.get(viewStack.size() - 1);
			mainLayout.setVisibility(View.INVISIBLE);
			subViewLayout.addView(vp.getView());
			subViewLayout.setVisibility(View.VISIBLE);
			// ComplaintView and GreenPanelView get the green background; every other view gets the
			// main one.
			if (vp instanceof ComplaintView || vp instanceof GreenPanelView) {
				subViewLayout.setBackgroundResource(R.drawable.bg_green);
			} else {
				subViewLayout.setBackgroundResource(R.drawable.bg_main);
			}
		}
	}

	@Override
	public void onResult(Shop target) {
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.imageView_search) {
			// 搜索页
			GoodsSearchView searchView = new GoodsSearchView(this, this,
					R.layout.view_search);
			viewStack.add(searchView);
			refreshSubView();
		} else if (v.getId() == R.id.imageView_back) {
			finish();
		}
	}

	@Override
	protected void onClickView(View v) {

	}

	@Override
	public void onAction(int code) {
		// Code 10000 pops the top sub view; this expects a non-empty stack, since remove(-1) on an
		// empty list throws.
		if (code == 10000) {
			viewStack.remove(viewStack.size() - 1);
			refreshSubView();
		}
	}

	@Override
	public void onProgress(int type, int percent) {
	}

}
