/*
 * Shows one goods category as a grid, with a strip of sub-category tabs above it, and loads the
 * goods page by page through the session, taking each result from a broadcast. The constructor
 * builds the tabs from the matching primary category, checks the first tab and posts a delayed
 * CheckedChangeHandler message. onCheckedChanged then moves the focus indicator, resets paging and
 * requests page 1. onReceive appends only the shops that belong to the current category and
 * advances pageIndex. Scrolling to the bottom of the grid and stopping asks for the next page.
 * Adapter clicks that reach onAction place a one-unit order, and the reply refreshes the cart
 * badge from the local store.
 */
package com.zm.DragonMarket.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zm.DragonMarket.Activity.LoginActivity;
import com.zm.DragonMarket.Activity.MainActivity;
import com.zm.DragonMarket.Adapter.SubGoodsAdapter;
import com.zm.DragonMarket.PsApplication;
import com.zm.DragonMarket.R;
import com.zm.DragonMarket.callback.ResultListener;
import com.zm.DragonMarket.database.DaoFactory;
import com.zm.DragonMarket.database.DataStore;
import com.zm.DragonMarket.model.ApiResult;
import com.zm.DragonMarket.model.Shop;
import com.zm.DragonMarket.model.Sku;
import com.zm.DragonMarket.parser.PacketFactory;
import com.zm.DragonMarket.parser.ResponseDecoder;
import com.zm.DragonMarket.util.AppConfig;
import com.zm.DragonMarket.util.DialogHelper;

import java.util.ArrayList;
import java.util.List;

public class GoodsListView extends BaseViewParent implements View.OnClickListener, AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, ResultListener
{

	private TextView titleText;
	/**
	 * Package-private so that CheckedChangeHandler can pass it back into onCheckedChanged.
	 */
	RadioGroup typeGroup;
	private ImageView focusImage, backButton, searchButton;
	private GridView goodsGrid;
	private ImageView cartButton;
	private TextView buyCountText;
	private HorizontalScrollView typeScroll;

	/**
	 * Holds the id of the category whose goods are shown. Each tab's view id is a category id, so
	 * checking a tab replaces this value.
	 */
	private int categoryId = -1;// 商品类型

	/**
	 * Tabs in the same order as they were added to typeGroup. findCheckedButton tags each tab with
	 * its index here, and the indicator position is computed from that index.
	 */
	private List radioButtons = new ArrayList();

	private List typeInfos = new ArrayList();

	/**
	 * Set when a page request returns an empty list, which stops onScrollStateChanged from
	 * requesting more pages; a tab change clears it again.
	 */
	private boolean noMoreGoods = false;
	/**
	 * Counts the pages that have already added goods, so the next request asks for pageIndex + 1.
	 */
	private int pageIndex = 0;

	/**
	 * Selects which completion broadcast this view accepts: 0 takes lcdj_get_goods_list_complete
	 * and 1 takes lcdj_get_goods_list_1_complete. It is also passed through to getGoodsList.
	 */
	private int listType;

	private SubGoodsAdapter goodsAdapter;
	private List goodsList = new ArrayList();

	private int lastX = -1, lastY = -1, lastZ = -1;

	private int scrollFirstPos = -1;
	private int scrollTopOffset = -1;

	public GoodsListView(Activity activity, ResultListener listener, int categoryId, int listType)
	{
		super(activity, listener, R.layout.activity_goods_list);

		this.categoryId = categoryId;

		titleText = (TextView) rootView.findViewById(R.id.textView_title);
		typeGroup = (RadioGroup) rootView.findViewById(R.id.radioGroup_type);
		focusImage = (ImageView) rootView.findViewById(R.id.img_focus);
		backButton = (ImageView) rootView.findViewById(R.id.imageView_back);
		searchButton = (ImageView) rootView.findViewById(R.id.imageView_search);

		goodsGrid = (GridView) rootView.findViewById(R.id.gridView_goods);

		cartButton = (ImageView) rootView.findViewById(R.id.imageView_shopping_cart);
		buyCountText = (TextView) rootView.findViewById(R.id.textView_buy_count);

		backButton.setOnClickListener(this);

		cartButton.setOnClickListener(this);

		goodsGrid.setOnItemClickListener(this);
		searchButton.setOnClickListener(this);

		typeScroll = (HorizontalScrollView) rootView.findViewById(R.id.horizontalScrollView_type);

		typeGroup.setOnCheckedChangeListener(this);
		typeGroup.removeAllViews();

		this.listType = listType;

		// The indicator starts at x = 0; each animation then starts from the position where the
		// previous one ended.
		indicatorX = zeroOffset();

		// Builds the title and the tabs, so it must run before the size check below. When no
		// primary category matches categoryId, no tabs are created and the tab strip is hidden.
		applyTitle();

		if (radioButtons.size() == 0)
		{
			typeGroup.setVisibility(View.GONE);

			focusImage.setVisibility(View.GONE);

			rootView.findViewById(R.id.imageView_split).setVisibility(View.GONE);

		}

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("lcdj_get_goods_list_complete");
		intentFilter.addAction("lcdj_get_goods_list_1_complete");
		intentFilter.addAction("lcdj_buy_goods_complete");
		// The inherited receiver stays registered until release() unregisters it.
		activity.registerReceiver(receiver, intentFilter);

		goodsAdapter = new SubGoodsAdapter(context, goodsList, activity.getLayoutInflater());
		goodsAdapter.setClickListener(this);
		goodsGrid.setAdapter(goodsAdapter);
		goodsGrid.setOnItemClickListener(this);

		updateCartCount();

		// The incoming id was needed only for the title and the tabs. Resetting it to -1 makes the
		// first checked-tab pass see a different id (the parent category id of the "All" tab), so
		// that pass clears the grid and requests page 1.
		this.categoryId = -1;
		if (radioButtons.size() > 0)
		{
			((RadioButton) radioButtons.get(0)).setChecked(true);
		}

		goodsGrid.setOnScrollListener(this);

		if (radioButtons.size() > 0)
		{
			// Delays the indicator and load logic so that it runs from the message queue rather
			// than inside the constructor. If the tab has not been measured yet (width 0),
			// onCheckedChanged falls back to fixed offsets.
			checkHandler.sendEmptyMessageDelayed(0, 200);
		}
	}

	/**
	 * Field initializers run before the constructor body, so this is set by the time the
	 * constructor posts to it. The handler is bound to the Looper of the constructing thread.
	 */
	private Handler checkHandler = new CheckedChangeHandler(this);

	/**
	 * Opens the local store for one query and closes it again. The badge shows the number of
	 * unpaid orders, or "0" when the result is null or empty.
	 */
	private void updateCartCount()
	{
		DataStore db = DaoFactory.createRepository(this.context);
		List orders = db.loadUnpaidOrders();
		db.close();

		if (orders != null && orders.size() > 0)
		{
			buyCountText.setText(orders.size() + "");
		}

		else
		{
			buyCountText.setText("0");
		}
	}

	/**
	 * The view id of each tab is the category id, which onCheckedChanged reads back as the new
	 * categoryId. Each tab is appended both to radioButtons and to typeGroup, so the index in the
	 * list matches the child order in the group.
	 */
	private void addTypeButton(String text, int id)
	{
		RadioButton radBtn = (RadioButton) activity.getLayoutInflater().inflate(R.layout.menu_radiobutton, null);
		radBtn.setId(id);
		radBtn.setText(text);

		radioButtons.add(radBtn);
		radBtn.setOnClickListener(this);
		typeGroup.addView(radBtn);
	}

	private float indicatorX;

	private float zeroOffset()
	{
		return 0;
	}

	private void addTypeButtons(Sku type)
	{
		// The first tab, "All", carries the parent category's own id. A shop therefore matches it
		// through goodsTypeId, while the tabs that follow match through subTypeId.
		addTypeButton(activity.getString(R.string.all), type.getId());

		Sku info = new Sku();
		info.setName(activity.getString(R.string.all));
		info.setId(type.getId());
		// typeInfos keeps the same names and ids as the tabs, entry for entry, with "All" first.
		typeInfos.add(info);

		for (int i = 0; i < type.getSubTypes().size(); i++)
		{
			Sku sub = (Sku) type.getSubTypes().get(i);
			addTypeButton(sub.getName(), sub.getId());

			info = new Sku();
			info.setName(sub.getName());
			info.setId(sub.getId());
			typeInfos.add(info);
		}

	}

	private void applyTitle()
	{
		// Categories 700 and 650 get fixed titles. A matching primary category found below
		// overrides the title with its own name.
		switch (categoryId)
		{
		case 700:
			titleText.setText(R.string.dazong_tuangou);
			break;
		case 650:
			titleText.setText(R.string.more_goods);
			break;
		}

		List types = PsApplication.instance.primaryList;

		for (int i = 0; i < types.size(); i++)
		{
			Sku type = (Sku) types.get(i);
			if (type.getId() == categoryId)
			{

				titleText.setText(type.getName());
				addTypeButtons(type);
				break;
			}
		}

	}

	@Override
	public void release()
	{
		goodsList.clear();

		goodsAdapter.onDestroy();

		radioButtons.clear();
		typeInfos.clear();

		// Pairs with the registration in the constructor, so this must run exactly once for each
		// view.
		activity.unregisterReceiver(receiver);
	}

	@Override
	public void onClick(View v)
	{

		if (v.getId() == R.id.imageView_back)
		{
			listener.onAction(10000);
		}

		else if (v.getId() == R.id.linearLayout_type || v.getId() == R.id.linearLayout_filter)
		{

		}

		else if (v.getId() == R.id.button_post)
		{
			listener.onAction(10001);
		}

		else if (v.getId() == R.id.imageView_shopping_cart)
		{
			// Asks whatever listens for lcdj_switch_fragment to show the page at index 3; this
			// view does not handle that broadcast.
			Intent intent = new Intent("lcdj_switch_fragment");
			intent.putExtra("index", 3);
			context.sendBroadcast(intent);
		}

		else if (v.getId() == R.id.imageView_search)
		{
			// Search is reported through onProgress with -1 for both values rather than through a
			// dedicated callback.
			listener.onProgress(-1, -1);
		}
	}

	private void requestGoods(int pageIndex)
	{
		// Shown on MainActivity.instance; onReceive dismisses it when the matching completion
		// broadcast arrives.
		DialogHelper.showProgress(MainActivity.instance, R.string.waiting);

		PsApplication.instance.getSession().getGoodsList(categoryId, true, pageIndex, 0, this.listType);

	}

	@Override
	protected void onReceive(Context context, Intent intent)
	{
		// Both page results share this branch, and only the one that matches listType is handled.
		// Each view therefore ignores replies meant for the other list type.
		if ((listType == 0 && intent.getAction().equals("lcdj_get_goods_list_complete"))
				|| (listType == 1 && intent.getAction().equals("lcdj_get_goods_list_1_complete")))
		{
			DialogHelper.dismissProgress();

			byte[] buffer = intent.getByteArrayExtra(AppConfig.ResultKeys.resultKey);
			ResponseDecoder decoder = PacketFactory.newResponseDecoder();
			ApiResult result = decoder.parseGoodsList(buffer);
			if (result != null && result.getCode() == 200)
			{
				List newList = (List) result.getData();
				if (newList != null && newList.size() > 0)
				{

					int count = 0;

					for (int i = 0; i < newList.size(); i++)
					{
						// A page may contain shops from other categories. Only shops whose
						// sub-type or goods type equals the current tab's id are kept. For
						// example, with categoryId 12, a shop with subTypeId 12 is kept and one
						// with subTypeId 13 and goodsTypeId 5 is dropped.
						if (((Shop) newList.get(i)).getSubTypeId() == categoryId
								|| ((Shop) newList.get(i)).getGoodsTypeId() == categoryId)
						{
							goodsList.add(newList.get(i));
							count++;
						}
					}

					// A page in which nothing matched leaves pageIndex unchanged, so the next
					// scroll to the bottom asks for the same page number again.
					if (count > 0)
					{
						pageIndex++;
					}
				}
				else
				{
					// Only an empty or missing list ends paging. A non-empty page with no matching
					// shops does not end it.
					noMoreGoods = true;
				}

				goodsAdapter.notifyDataSetChanged();
			}

			else
			{
				if (result != null && result.getMessage() != null && result.getMessage().length() > 0)
				{
					DialogHelper.showCustomToast(MainActivity.instance, result.getMessage());
				}
			}

		}

		else if (intent.getAction().equals("lcdj_buy_goods_complete"))
		{
			DialogHelper.dismissProgress();

			byte[] buffer = intent.getByteArrayExtra(AppConfig.ResultKeys.resultKey);
			ResponseDecoder decoder = PacketFactory.newResponseDecoder();
			ApiResult result = decoder.parseTransactions(buffer);
			if (result != null && result.getCode() == 200)
			{
				List newList = (List) result.getData();
				if (newList != null && newList.size() > 0)
				{
					// 保存到数据库
					DataStore db = DaoFactory.createRepository(this.context);
					// The returned transactions are stored locally first, so that updateCartCount
					// below counts them.
					db.saveOrders(newList);

					db.close();
				}

				// Tells other screens that the transaction data changed before the badge here is
				// refreshed.
				activity.sendBroadcast(new Intent("lcdj_transaction_changed"));

				updateCartCount();

			}

			else
			{
				if (result != null && result.getMessage() != null && result.getMessage().length() > 0)
				{
					DialogHelper.showCustomToast(MainActivity.instance, result.getMessage());
				}
			}
		}
	}

	@Override
	public void onAction(int position)
	{
		// A userId of zero or less counts as not logged in, and the tap opens the login screen
		// instead of buying.
		if (AppConfig.userId <= 0)
		{
			Intent intent = new Intent(context, LoginActivity.class);
			MainActivity.instance.startActivity(intent);
		}

		else
		{

			// A position beyond the loaded goods is ignored, and no progress dialog is shown in
			// that case.
			if (goodsList != null && position < goodsList.size())
			{

				Shop item = (Shop) goodsList.get(position);

				DialogHelper.showProgress(MainActivity.instance, R.string.waiting);

				DataStore db = DaoFactory.createRepository(this.context);

				// The latest update time stored locally is sent with the order, and the store is
				// closed before the request is made.
				long lastUpdateTime = db.latestUpdateTime();

				db.close();
				// Always orders one unit at the item's listed price. The lcdj_buy_goods_complete
				// branch of onReceive dismisses the progress dialog shown above.
				PsApplication.instance.getSession().buyGoods(item.getId(), 1, item.getPrice(), lastUpdateTime);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id)
	{
		if (parent.getId() == R.id.gridView_goods)
		{
			Shop item = (Shop) goodsList.get(position);

			listener.onResult(item);
		}

	}

	@Override
	public void onProgress(int index, int count)
	{

	}

	@Override
	public void onResult(Shop item)
	{

	}

	/**
	 * Returns the first checked tab and tags it with its index in radioButtons, which
	 * onCheckedChanged needs for the indicator position. Returns null when no tab is checked.
	 */
	private RadioButton findCheckedButton()
	{
		for (int i = 0; i < radioButtons.size(); i++)
		{
			if (((RadioButton) radioButtons.get(i)).isChecked())
			{
				((RadioButton) radioButtons.get(i)).setTag(i);
				return (RadioButton) radioButtons.get(i);
			}
		}

		return null;
	}

	/**
	 * Requires a checked tab; the constructor checks the first tab before posting the handler
	 * message, and that message calls this method with checkedId 0, which it ignores.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		AnimationSet set = new AnimationSet(true);
		RadioButton rb = findCheckedButton();
		int wid = rb.getWidth();

		int freeWid = rb.getWidth() - focusImage.getWidth();

		float fromX = indicatorX;

		// Centres the indicator under the tab. For example, with tab index 2, a tab width of 120
		// and an indicator width of 40: freeWid = 80 and toX = 2*120 + 80/2 = 280. The division is
		// integer division.
		float toX = ((Integer) rb.getTag()) * wid + freeWid / 2;

		// A width of 0 means the tab has not been measured yet, so fixed offsets chosen by screen
		// width replace the computed value.
		if (wid == 0)
		{
			toX = 42;
			if (AppConfig.screenWidth >= 800)
			{
				toX = 20;
			}
			else if (AppConfig.screenWidth >= 720)
			{
				toX = 17;
			}
		}

		TranslateAnimation anim = new TranslateAnimation(fromX, toX, 0, 0);
		set.addAnimation(anim);
		set.setFillBefore(false);
		// Fill-after keeps the indicator at toX once the animation ends, matching the indicatorX
		// value stored below.
		set.setFillAfter(true);
		set.setFillEnabled(true);
		set.setDuration(200);
		focusImage.startAnimation(set);

		indicatorX = toX;

		// Scrolls the strip so that it starts one tab width left of the indicator. In the example
		// above it scrolls to 280 - 120 = 160.
		typeScroll.smoothScrollTo((int) indicatorX - wid, 0);

		int newCategoryId = rb.getId();

		// Checking the tab that is already selected only moves the indicator. Goods are cleared
		// and reloaded only when the category actually changes.
		if (newCategoryId != categoryId)
		{
			noMoreGoods = false;

			categoryId = newCategoryId;
			goodsList.clear();
			goodsAdapter.recycle();
			goodsAdapter.notifyDataSetChanged();

			pageIndex = 0;
			// Paging restarts from zero, so the first request for the new tab is always page 1.
			requestGoods(pageIndex + 1);

		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		Log.d("goods list scroll: ", "state = " + scrollState + " " + view.getFirstVisiblePosition());

		// Loads more only when more pages may exist, the grid has children, the last item is
		// visible and scrolling has stopped.
		if (noMoreGoods == false && view.getChildCount() > 0 && view.getLastVisiblePosition() == view.getCount() - 1
				&& scrollState == SCROLL_STATE_IDLE)
		{
			// 获取列表中最后一个可见Item在屏幕上的位置
			View v = view.getChildAt(view.getChildCount() - 1);
			int loc[] = new int[2];
			v.getLocationOnScreen(loc);

			int lastY = loc[1];

			// Requests the page after the last one that added goods.
			requestGoods(pageIndex + 1);

			this.lastY = -1;
			this.lastZ = -1;
		}

		else if (scrollState == SCROLL_STATE_IDLE && view.getChildCount() > 0 && view.getFirstVisiblePosition() == 0)
		{
			View v = view.getChildAt(view.getChildCount() - 1);
			int loc[] = new int[2];
			v.getLocationOnScreen(loc);

			int firstY = loc[1];

			// When the grid is idle at the top, this toggles between recording and clearing the
			// first position and the screen y of its last visible child: a second matching idle
			// clears them, and any other idle records the new values.
			if (view.getFirstVisiblePosition() == scrollFirstPos || scrollTopOffset == firstY)
			{
				scrollFirstPos = -1;
				scrollTopOffset = -1;
			}
			else
			{
				scrollFirstPos = view.getFirstVisiblePosition();
				scrollTopOffset = firstY;
			}

		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		Log.d("near list scroll__1: ", "firstVisibleItem = " + firstVisibleItem + " visibleItemCount "
				+ visibleItemCount);
	}

}
