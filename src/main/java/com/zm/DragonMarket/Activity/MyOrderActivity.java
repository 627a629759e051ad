/*
 * Shows the user's orders in two lists, uncompleted and completed, with two buttons choosing which
 * list is visible. Pages are requested from the task layer and come back as a
 * lcdj_get_payment_complete broadcast whose result holds completed orders as its data and
 * uncompleted ones as its error field. Each non-empty batch is appended to its list and advances
 * that list's page counter. Scrolling a list to its end asks for that list's next page, while the
 * loading flags block repeat requests until a reply arrives. A lcdj_payment_changed broadcast
 * empties both lists and reloads from page 1.
 */
package com.zm.DragonMarket.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.zm.DragonMarket.Adapter.OrderAdapter;
import com.zm.DragonMarket.PsApplication;
import com.zm.DragonMarket.R;
import com.zm.DragonMarket.model.ApiResult;
import com.zm.DragonMarket.parser.PacketFactory;
import com.zm.DragonMarket.util.AppConfig;
import com.zm.DragonMarket.util.DialogHelper;

import java.util.ArrayList;
import java.util.List;

public class MyOrderActivity extends BaseActivity 
	implements AbsListView.OnScrollListener{

	private ImageView backButton;
	private Button uncompleteButton;
	private Button completeButton;
	private ListView uncompleteList;
	private ListView completeList;
	
	private OrderAdapter uncompleteAdapter;
	private OrderAdapter completeAdapter;
	
	/**
	 * Backing lists shared with the adapters; they are only changed in place and followed by
	 * notifyDataSetChanged, never replaced, so the adapters keep seeing them.
	 */
	private List uncompleteOrders = new ArrayList();
	private List completeOrders = new ArrayList();
	
	/**
	 * Set while a scroll-triggered request is pending; any reply clears both, whichever list it
	 * was for.
	 */
	private boolean uncompleteLoading = false;
	private boolean completeLoading = false;
	
	/**
	 * Number of non-empty pages received per list; the next request asks for page+1, and 5 is the
	 * ceiling.
	 */
	private int completePage = 0;
	private int uncompletePage = 0;
	
	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.activity_my_order);
		
		backButton = (ImageView) findViewById(R.id.imageView_back);
		uncompleteButton = (Button) findViewById(R.id.button_uncomplete);
		completeButton = (Button) findViewById(R.id.button_complete);
		uncompleteList = (ListView) findViewById(R.id.listView_uncomplete);
		completeList = (ListView) findViewById(R.id.listView_complete);
		
		backButton.setOnClickListener(this);
		uncompleteButton.setOnClickListener(this);
		completeButton.setOnClickListener(this);
		
		setTabSelected(false);
		
		IntentFilter filter = new IntentFilter("lcdj_get_payment_complete");
		filter.addAction("lcdj_payment_changed");
		registerReceiver(receiver, filter);
		
		uncompleteAdapter = new OrderAdapter(this, uncompleteOrders, getLayoutInflater());
        completeAdapter = new OrderAdapter(this, completeOrders, getLayoutInflater());
        uncompleteList.setAdapter(uncompleteAdapter);
        completeList.setAdapter(completeAdapter);
        
        // The first request asks for page 1 with flag 2, and its reply can fill both lists at
        // once; scroll requests later pass 1 for the completed list and 0 for the uncompleted one.
        loadOrders(1, 2);
        
        completeList.setOnScrollListener(this);
        // Both lists share this activity's onScrollStateChanged, which tells them apart by
        // comparing the view.
        uncompleteList.setOnScrollListener(this);
	}
	
	private void loadOrders(int page, int completed){
		DialogHelper.showProgress(this, R.string.waiting);
   		PsApplication.mApp.getTaskImpl().getPaymentList(page, completed);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		// Unregistering comes first, so no reply can be delivered while the adapters are released
		// and the lists cleared.
		uncompleteAdapter.release();
		completeAdapter.release();
		uncompleteOrders.clear();
		completeOrders.clear();
	}

	private void setTabSelected(boolean complete){
		if(complete){
			// INVISIBLE keeps both lists laid out; onClickView checks completeList's visibility to
			// learn which tab is active.
			uncompleteList.setVisibility(View.INVISIBLE);
			completeList.setVisibility(View.VISIBLE);
			
			completeButton.setBackgroundResource(R.drawable.bg_active);
			completeButton.setTextColor(Color.WHITE);
			uncompleteButton.setBackgroundResource(R.drawable.bg_unactive);
			uncompleteButton.setTextColor(Color.GRAY);
		}else{
			uncompleteList.setVisibility(View.VISIBLE);
			completeList.setVisibility(View.INVISIBLE);
			
			uncompleteButton.setBackgroundResource(R.drawable.bg_active);
			uncompleteButton.setTextColor(Color.WHITE);
			completeButton.setBackgroundResource(R.drawable.bg_unactive);
			completeButton.setTextColor(Color.GRAY);
		}
	}
	
	@Override
	protected void onClickView(View v) {
		if(v.getId() == R.id.imageView_back){
			finish();
		}else if(v.getId() == R.id.button_uncomplete){
			// Switches only when the other tab is showing, so tapping the active button does
			// nothing.
			if(completeList.getVisibility() == View.VISIBLE){
				setTabSelected(false);
			}
		}else if(v.getId() == R.id.button_complete){
			if(completeList.getVisibility() != View.VISIBLE){
				setTabSelected(true);
			}
		}
	}
	
	@Override
	protected void handleBroadcast(Context context, Intent intent) {
		if("lcdj_payment_changed".equals(intent.getAction())){
			uncompleteOrders.clear();
			completeOrders.clear();
			uncompleteAdapter.notifyDataSetChanged();
			completeAdapter.notifyDataSetChanged();
			
			// Counters go back to 0 so both lists page again from the start; this reload shows no
			// progress dialog and leaves the loading flags as they are.
			completePage = 0;
			uncompletePage = 0;
			PsApplication.mApp.getTaskImpl().getPaymentList(1, 2);
		}else if("lcdj_get_payment_complete".equals(intent.getAction())){
			DialogHelper.dismissProgress();
			completeLoading = uncompleteLoading = false;
			
			byte[] data = intent.getByteArrayExtra(AppConfig.ResultKeys.resultKey);
			
    		ApiResult apiResult = PacketFactory.newResponseDecoder().parsePaymentList(data);
			if(apiResult != null && apiResult.getCode() == 200){
				if(apiResult != null){
					List complete = (List)apiResult.getData();
					List incomplete = (List)apiResult.getError();
					// An empty or null batch leaves the counter unchanged, so the next scroll asks
					// for the same page again. For example completePage 2 with a non-empty
					// completed batch appends the rows and becomes 3.
					if(complete != null && complete.size() > 0){
						completeOrders.addAll(complete);
						completePage++;
						completeAdapter.notifyDataSetChanged();
					}
					if(incomplete != null && incomplete.size() > 0){
						uncompleteOrders.addAll(incomplete);
						uncompletePage++;
						uncompleteAdapter.notifyDataSetChanged();
					}
				}
			}else if(apiResult != null && apiResult.getMessage()!= null && apiResult.getMessage().length() > 0){
				DialogHelper.showCustomToast(MyOrderActivity.this, apiResult.getMessage());
			}
			
			
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {	
		// load the next page once the list is scrolled to its end, up to 5 pages
		 if(view == completeList){
			// Fires only when scrolling comes to rest with the adapter's last item visible and no
			// request pending for this list. For example completePage 3 asks for page 4 with flag
			// 1, while completePage 5 shows a toast instead.
			if(!completeLoading && (view.getLastVisiblePosition() == view.getCount()-1) && scrollState == SCROLL_STATE_IDLE){
				if(completePage >= 5){
					DialogHelper.showToast(MyOrderActivity.this, R.string.areach_100);
				}else{
					View itemview = view.getChildAt(view.getChildCount()-1);
					int[] location=new int[2];
					itemview.getLocationOnScreen(location);
					int index = location[1];
					completeLoading = true;
			    	loadOrders(completePage+1, 1);
				}
			}
		}else if(view == uncompleteList){
			// Same rule for the uncompleted list, whose requests pass flag 0.
			if(!uncompleteLoading && (view.getLastVisiblePosition() == view.getCount()-1) && scrollState == SCROLL_STATE_IDLE){
				if(uncompletePage >= 5){
					DialogHelper.showToast(MyOrderActivity.this, R.string.areach_100);
				}else{
					View itemview = view.getChildAt(view.getChildCount()-1);
					int[] location=new int[2];
					itemview.getLocationOnScreen(location);
					int index = location[1];
					uncompleteLoading = true;
			    	loadOrders(uncompletePage+1, 0);
				}
			}
		} 
	}

}
