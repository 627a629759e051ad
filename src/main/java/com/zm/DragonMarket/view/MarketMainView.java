/*
 * Builds a two-pane market browser: a menu list on one side and a grid on the other. The menu
 * comes from PsApplication.instance.secondaryList. Selecting a menu entry fills the grid with that
 * entry's sub-types followed by an "All" entry, and tapping a grid cell opens
 * UserGoodsListActivity with the chosen type id and a display name. Search pushes a
 * GoodsSearchView onto viewStack, and updateSubView shows the top of that stack over the main
 * layout; a 10000 action from that child pops it again. A get_type_list_complete broadcast
 * rebuilds the menu and the grid from the refreshed lists.
 */
package com.zm.DragonMarket.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zm.DragonMarket.Activity.UserGoodsListActivity;
import com.zm.DragonMarket.Adapter.GoToMarketGoodsAdapter;
import com.zm.DragonMarket.Adapter.SimpleTypeAdapter;
import com.zm.DragonMarket.PsApplication;
import com.zm.DragonMarket.R;
import com.zm.DragonMarket.callback.ResultListener;
import com.zm.DragonMarket.model.Shop;
import com.zm.DragonMarket.model.Sku;

import java.util.ArrayList;
import java.util.List;

public class MarketMainView extends BaseViewParent implements View.OnClickListener, AdapterView.OnItemClickListener,
		ResultListener
{

	private ListView menuList;
	private GridView goodsGrid;

	private SimpleTypeAdapter menuAdapter;
	private GoToMarketGoodsAdapter goodsAdapter;

	/**
	 * Replaced on every loadMenu in the same order as secondaryList, so a menu position also
	 * indexes secondaryList inside loadGoods.
	 */
	private List menuItems;
	private List goodsItems = new ArrayList();

	/**
	 * Position of the shown menu entry, or -1 for none. loadGoods returns early when asked for
	 * this same position.
	 */
	private int selectedMenu = -1;

	private ImageView searchButton;
	private ImageView backButton;

	private int pendingIndex = 0;

	private boolean autoSelect = true;

	private LinearLayout mainLayout, subLayout;

	/**
	 * Stack of child views; only the last one is shown in subLayout.
	 */
	private List viewStack = new ArrayList();

	public MarketMainView(Activity activity, ResultListener listener, int layoutId)
	{
		super(activity, listener, layoutId);

		init();
	}

	private void init()
	{

		menuList = (ListView) rootView.findViewById(R.id.listView_menu);
		goodsGrid = (GridView) rootView.findViewById(R.id.gridView_goods);
		goodsAdapter = new GoToMarketGoodsAdapter(activity, activity.getLayoutInflater(), goodsItems);
		goodsGrid.setAdapter(goodsAdapter);

		searchButton = (ImageView) rootView.findViewById(R.id.imageView_search);
		backButton = (ImageView) rootView.findViewById(R.id.imageView_back);

		searchButton.setOnClickListener(this);
		backButton.setOnClickListener(this);

		// loadMenu must run first because loadGoods reads menuItems. loadGoods(0) then shows the
		// first menu entry's grid.
		loadMenu();
		loadGoods(0);

		IntentFilter intentFilter = new IntentFilter("get_type_list_complete");
		activity.registerReceiver(receiver, intentFilter);

		mainLayout = (LinearLayout) rootView.findViewById(R.id.linearLayout_main);
		subLayout = (LinearLayout) rootView.findViewById(R.id.linearLayout_sub_view);
		subLayout.setVisibility(View.INVISIBLE);

		goodsGrid.setOnItemClickListener(this);

	}

	/**
	 * Clearing selectedMenu keeps loadGoods from short-circuiting, so the same entry is rebuilt
	 * from the new data. For example, with selectedMenu 2, position becomes 2, the field becomes
	 * -1 and loadGoods(2) runs in full.
	 */
	private void refresh()
	{
		loadMenu();
		int position = selectedMenu;
		selectedMenu = -1;
		loadGoods(position);
	}

	public void release()
	{
		activity.unregisterReceiver(receiver);
		goodsAdapter.release();

		menuItems.clear();
		goodsItems.clear();

		// Stacked child views are handed to releaseAll before the stack is emptied.
		releaseAll(viewStack);
		viewStack.clear();
	}

	/**
	 * The grid is always cleared, so a position outside the menu leaves it empty. For a secondary
	 * entry with three sub-types the grid gets four cells, with "All" last.
	 */
	private void loadGoods(int position)
	{
		if (position == this.selectedMenu)
		{
			return;
		}

		this.selectedMenu = position;

		goodsItems.clear();

		if (position >= 0 && position < menuItems.size())
		{
			Sku menuItem = (Sku) menuItems.get(position);

			int id = menuItem.getId();

			// index equals position here because selectedMenu was just assigned.
			int index = selectedMenu;

			List secondaryList = PsApplication.instance.secondaryList;

			if (secondaryList != null && index < secondaryList.size())
			{
				Sku secondary = (Sku) secondaryList.get(index);
				if (secondary != null && secondary.getSubTypes() != null && secondary.getSubTypes().size() > 0)
				{

					for (int i = 0; i < secondary.getSubTypes().size(); i++)
					{
						Shop item = new Shop();
						Sku sec = (Sku) secondary.getSubTypes().get(i);
						item.setGoodsName(sec.getName());
						item.setIconUrl(sec.getIconUrl());
						item.setId(sec.getId());
						goodsItems.add(item);
					}
				}

				// Only the "All" cell gets a goodsTypeId, equal to its own id; onItemClick relies
				// on that to tell it apart from the sub-type cells.
				Shop item = new Shop();
				item.setGoodsName(activity.getString(R.string.all));
				item.setIconUrl(secondary.getIconUrl());
				item.setId(secondary.getId());
				item.setGoodsTypeId(secondary.getId());

				goodsItems.add(item);
			}

		}

		goodsAdapter.notifyDataSetChanged();
	}

	/**
	 * 加载菜单
	 */
	private void loadMenu()
	{

		menuItems = new ArrayList();

		List secondaryList = PsApplication.instance.secondaryList;

		for (int i = 0; i < secondaryList.size(); i++)
		{
			Sku type = (Sku) secondaryList.get(i);

			Sku sku = createMenuItem(type.getName(), type.getId(), type.getParentId());

			menuItems.add(sku);
		}

		menuAdapter = new SimpleTypeAdapter(activity, activity.getLayoutInflater(), menuItems);

		menuList.setAdapter(menuAdapter);
		menuList.setOnItemClickListener(this);
		menuList.setDividerHeight(0);

		menuList.setScrollbarFadingEnabled(true);
	}

	/**
	 * Marks an entry with status 1 when its id equals the third argument (the parent id passed by
	 * loadMenu) and with status 2 otherwise. For example, id 5 with parent 5 gives status 1, and
	 * id 7 with parent 5 gives status 2.
	 */
	private Sku createMenuItem(String name, int id, int sort)
	{
		Sku sku = new Sku();
		sku.setName(name);
		sku.setId(id);
		sku.setParentId(sort);

		if (id == sort)
		{
			sku.setStatus(1);
		}
		else
		{
			sku.setStatus(2);
		}

		return sku;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id)
	{

		if (parent.getId() == R.id.listView_menu)
		{
			menuAdapter.setSelectedPosition(position);
			menuAdapter.notifyDataSetChanged();

			loadGoods(position);
		}

		else if (parent.getId() == R.id.gridView_goods)
		{
			Shop item = (Shop) goodsItems.get(position);
			Intent it;

			it = new Intent(activity, UserGoodsListActivity.class);
			it.putExtra("type", item.getId());

			// The "All" cell (id equal to goodsTypeId) and cells whose goodsTypeId is 0 take the
			// selected menu entry's name. Any other cell uses its own name.
			if (item.getId() == item.getGoodsTypeId() || item.getGoodsTypeId() == 0)
			{
				Sku menuItem = (Sku) menuItems.get(this.selectedMenu);
				it.putExtra("name", menuItem.getName());
			}

			else
			{
				it.putExtra("name", item.getGoodsName());
			}

			activity.startActivity(it);

		}

	}

	@Override
	protected void onReceive(Context context, Intent intent)
	{
		if (intent.getAction().equals("get_type_list_complete"))
		{
			refresh();
		}
	}

	/**
	 * 显示子布局
	 */
	public void updateSubView()
	{
		// An empty stack restores the main layout and drops every view from subLayout.
		if (viewStack.size() == 0)
		{
			mainLayout.setVisibility(View.VISIBLE);
			subLayout.setVisibility(View.INVISIBLE);
			subLayout.removeAllViews();

		}
		else
		{
			BaseViewParent topView = (BaseViewParent) viewStack.get(viewStack.size() - 1);

			mainLayout.setVisibility(View.INVISIBLE);
			subLayout.addView(topView.getView());
			subLayout.setVisibility(View.VISIBLE);

			// These two child view types get the green background, and all others get the main
			// background.
			if ((topView instanceof ComplaintView) || (topView instanceof GreenPanelView))
			{
				subLayout.setBackgroundResource(R.drawable.bg_green);
			}

			else
			{
				subLayout.setBackgroundResource(R.drawable.bg_main);
			}
		}

	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.imageView_search)
		{
			// Passing this as the listener routes the search view's back action to onAction(10000)
			// here, which pops it.
			GoodsSearchView searchView = new GoodsSearchView(activity, this, R.layout.view_search);
			viewStack.add(searchView);

			updateSubView();
		}

		else if (v.getId() == R.id.imageView_back)
		{
			listener.onAction(10000);
		}
	}

	@Override
	public void onProgress(int index, int count)
	{

	}

	@Override
	public void onAction(int code)
	{
		if (code == 10000)
		{
			// Expects at least one stacked view; the pop and redraw return the display to the
			// previous level.
			viewStack.remove(viewStack.size() - 1);
			updateSubView();
		}
	}

	@Override
	public void onResult(Shop item)
	{

	}
}
