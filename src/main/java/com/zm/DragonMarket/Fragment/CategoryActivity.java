/*
 * Fragment that shows a grid of top-level categories with a stack of pushed sub views over it.
 * Tapping a category, or an onAction flag other than 10000 or 150, pushes a GoodsListView, and
 * onProgress(-1, -1) pushes a search view. Only the top of the stack is shown, in the sub layout
 * while the main layout is hidden. onAction(10000) and goBack pop and release that top view.
 * refreshSubView must run after each push or pop to keep the screen in step with the stack.
 */
package com.zm.DragonMarket.Fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zm.DragonMarket.Activity.GoodsDetailActivity;
import com.zm.DragonMarket.Activity.MainActivity;
import com.zm.DragonMarket.Adapter.GridCategoryAdapter;
import com.zm.DragonMarket.PsApplication;
import com.zm.DragonMarket.R;
import com.zm.DragonMarket.callback.ResultListener;
import com.zm.DragonMarket.model.CategoryItem;
import com.zm.DragonMarket.model.Shop;
import com.zm.DragonMarket.model.Sku;
import com.zm.DragonMarket.view.BaseViewParent;
import com.zm.DragonMarket.view.ComplaintView;
import com.zm.DragonMarket.view.GoodsListView;
import com.zm.DragonMarket.view.GoodsSearchView;
import com.zm.DragonMarket.view.GreenPanelView;

import java.util.ArrayList;
import java.util.List;

public class CategoryActivity extends BaseFragment implements AdapterView.OnItemClickListener, ResultListener {
	private GridView categoryGrid;
	private GridCategoryAdapter categoryAdapter;
	private View rootView;
	private LayoutInflater inflater;
	private ImageView backButton;
	
	/**
	 * CategoryItem list in the same order as the grid cells, so onItemClick can index it by
	 * position.
	 */
	private List categories = new ArrayList();
	
	private LinearLayout subView;
	private RelativeLayout mainLayout;
	
	/**
	 * Sub views shown over the grid; the last element is the visible one.
	 */
	private List stack = new ArrayList();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_category, container, false);

		this.inflater = inflater;
		// initViews looks up views in rootView, so it must run after the inflate above.
		initViews();
		
		mainLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayout_main);
		subView = (LinearLayout) rootView.findViewById(R.id.linearLayout_sub_view);
		
		// Starts hidden because the stack is empty.
		subView.setVisibility(View.INVISIBLE);
		
		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// categoryAdapter is created in initViews, so this relies on onCreateView having run.
		categoryAdapter.release();
	}
	
	private void initViews() {
		backButton = (ImageView) rootView.findViewById(R.id.imageView_back);
		categoryGrid = (GridView) rootView.findViewById(R.id.gridView_category);
		
		backButton.setVisibility(View.INVISIBLE);
		
		// PsApplication.instance must already hold the primary list; each Sku becomes one grid
		// cell, in list order.
		for (int i = 0; i < PsApplication.instance.primaryList.size(); i++) {
			Sku sku = (Sku) PsApplication.instance.primaryList.get(i);
			addCategory(categories, sku);
		}
		
		categoryAdapter = new GridCategoryAdapter(getActivity(), categories, getActivity().getLayoutInflater());
		categoryAdapter.setListener(this);
		categoryGrid.setAdapter(categoryAdapter);
		categoryGrid.setOnItemClickListener(this);
	}
	
	private void addCategory(List categories, Sku sku) {
		CategoryItem category = new CategoryItem();
		// The Sku id is stored as the sort index, which onItemClick later passes to GoodsListView
		// as the type.
		category.setSortIndex(sku.getId());
		category.setName(sku.getName());

		String description = "";
		
		// Sub type names are joined with single spaces, e.g. names A, B and C give "A B C". With
		// no sub types, or a null list, the description stays empty.
		if (sku.getSubTypes() != null && sku.getSubTypes().size() > 0) {
			for (int i = 0; i < sku.getSubTypes().size(); i++) {
				if (i > 0) {
					description = description + " ";
				}
				description += ((Sku) sku.getSubTypes().get(i)).getName();
			}
		}
		
		category.setDescription(description);
		category.setCount(0);
		category.setIcon(sku.getIconUrl());

		categories.add(category);	
	}

	@Override
	protected void handleBroadcast(Context context, Intent intent) {
		
	}

	@Override
	public void onAction(int flag) {
		if (flag == 10000) {
			// Flag 10000 pops the stack: the top view is released before removal, then the layout
			// is redrawn from the new top. On an empty stack, stack.size() - 1 is -1 and get
			// throws.
			close((BaseViewParent) stack.get(stack.size() - 1));
			stack.remove(stack.size() - 1);
			refreshSubView();
		}
		else if (flag == 150){
			// no sub view is opened for this flag
		}
		else {
			// Any other flag is taken as a category type and opens that type's goods list, just as
			// a grid tap does.
			GoodsListView goodsListView = new GoodsListView(getActivity(), this, flag, 1);
			stack.add(goodsListView);
			refreshSubView();
		}
	}

	@Override
	public void onProgress(int current, int total) {
		// Only the pair -1, -1 is acted on, opening the search view over the current top; other
		// progress values are ignored.
		if (current == -1 && total == -1) {
			GoodsSearchView searchView = new GoodsSearchView(MainActivity.instance, this, R.layout.view_search);
			stack.add(searchView);
			refreshSubView();
		}
	}

	@Override
	public void onResult(Shop goods) {
		// A Shop result opens its detail screen, with the shop carried under the extra key
		// "goods".
		Intent i = new Intent(getActivity(), GoodsDetailActivity.class);
		i.putExtra("goods", goods);
		startActivity(i);
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// The cell's sort index holds the Sku id and picks which goods list to open.
		int type = ((CategoryItem) categories.get(position)).getSortIndex();
		GoodsListView goodsListView = new GoodsListView(getActivity(), this, type, 1);
		stack.add(goodsListView);
		refreshSubView();
	}
	
	public void refreshSubView() {
		// An empty stack brings back the category grid and clears the sub layout.
		if (stack.size() == 0) {
			mainLayout.setVisibility(View.VISIBLE);
			subView.setVisibility(View.INVISIBLE);
			subView.removeAllViews();
		}
		else {
			BaseViewParent topView = (BaseViewParent) stack.get(stack.size() - 1);
			// The previous top is detached first, so at most one sub view is attached at a time.
			// The views below it stay in the stack.
			subView.removeAllViews();
			mainLayout.setVisibility(View.INVISIBLE);
			subView.addView(topView.getView());
			subView.setVisibility(View.VISIBLE);
			// Complaint and green panel views get the green background; every other view gets the
			// main one.
			if (topView instanceof ComplaintView || topView instanceof GreenPanelView) {
				subView.setBackgroundResource(R.drawable.bg_green);
			}
			else {
				subView.setBackgroundResource(R.drawable.bg_main);
			}
		}
	}
	
	/**
	 * Returns true when a sub view was popped and released, and false when only the grid was
	 * showing and nothing changed.
	 */
	public boolean goBack() {
		if (stack.size() > 0) {
			close((BaseViewParent) stack.get(stack.size() - 1));
			stack.remove(stack.size() - 1);
			refreshSubView();
			return true;
		}
		else {
			return false;
		}
	}
}
