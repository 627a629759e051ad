/*
 * Builds the home screen from a paging top slider, a navigation grid and percentage-positioned
 * advertisement sections, with a stack of overlay views that replaces the main layout when it is
 * not empty. Navigation ids come from a comma-separated preference and resolve to fixed entries or
 * primary SKUs. Advertisement bytes come from the preference cache at view creation or from a
 * broadcast after a fetch, and loadAdvList turns them into views and ImageHolder records in
 * advItems. ImageLoadTask runs loadAdvImage, which decodes a bitmap and signals uiHandler, or
 * requests a download and retries on the completion broadcast.
 */
package com.zm.DragonMarket.Fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mining.qr_codescan.MipcaActivityCapture;
import com.zm.DragonMarket.Activity.GoodsDetailActivity;
import com.zm.DragonMarket.Activity.LoginActivity;
import com.zm.DragonMarket.Activity.MainActivity;
import com.zm.DragonMarket.Activity.WebviewActivity;
import com.zm.DragonMarket.Adapter.GridHomepageAdapter;
import com.zm.DragonMarket.Adapter.ImagePagerAdapter;
import com.zm.DragonMarket.PsApplication;
import com.zm.DragonMarket.R;
import com.zm.DragonMarket.callback.ResultListener;
import com.zm.DragonMarket.model.ApiResult;
import com.zm.DragonMarket.model.ImageHolder;
import com.zm.DragonMarket.model.ItemList;
import com.zm.DragonMarket.model.PageStats;
import com.zm.DragonMarket.model.Shop;
import com.zm.DragonMarket.model.Sku;
import com.zm.DragonMarket.model.Tag;
import com.zm.DragonMarket.parser.PacketFactory;
import com.zm.DragonMarket.util.AppConfig;
import com.zm.DragonMarket.util.BitmapUtils;
import com.zm.DragonMarket.util.CommonUtils;
import com.zm.DragonMarket.util.DialogHelper;
import com.zm.DragonMarket.util.PhotoPicker;
import com.zm.DragonMarket.util.SharedPrefUtils;
import com.zm.DragonMarket.view.BaseViewParent;
import com.zm.DragonMarket.view.ComplaintView;
import com.zm.DragonMarket.view.GoodsListView;
import com.zm.DragonMarket.view.GoodsSearchView;
import com.zm.DragonMarket.view.GreenPanelView;
import com.zm.DragonMarket.view.LifeServicePostView;
import com.zm.DragonMarket.view.MarketMainView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click, page-change, grid-item and ResultListener handler, so overlay views
 * created here get this fragment as their listener and report back through onResult, onAction and
 * onProgress.
 */
public class HomepageFragment extends BaseFragment implements View.OnClickListener,
		ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener, ResultListener {
	/**
	 * Request code for the scan activity; onActivityResult checks it first, and it must stay
	 * distinct from the crop codes 3021 and 3023 handled there.
	 */
	private int scanRequestCode = 1;
	private View rootView;
	private LinearLayout scanLayout;
	private LinearLayout complaintLayout;
	private LinearLayout searchLayout;
	private RelativeLayout topAdvLayout;

	private LinearLayout mainLayout;
	private LinearLayout subViewLayout;

	private LinearLayout advLayout;

	private TextView indexText;
	private TextView totalText;
	/**
	 * Zero-based index of the slider page last scrolled to by nextAdvPage; reset to 0 when the
	 * views are built.
	 */
	private int advIndex;

	private PhotoPicker photoPickerPopup;

	/**
	 * Registered in onCreateView and unregistered in onDestroy; registered without a handler, it
	 * runs on the main thread and touches views directly.
	 */
	private HomepageReceiver homepageReceiver = new HomepageReceiver();

	/** 顶部幻灯片 **/
	ViewPager advPager;
	// 幻灯片页面视图
	List<View> advImageViews = new ArrayList<View>();
	/**
	 * Pages over advImageViews, which is changed in place, so every change to that list must be
	 * followed by notifyDataSetChanged.
	 */
	ImagePagerAdapter advPagerAdapter;

	/**
	 * Advertisement sections (ItemList) from the last successful parse; each becomes one
	 * RelativeLayout in advLayout.
	 */
	private List advList = new ArrayList();

	/** 导航 **/
	private GridView navGrid;
	private GridHomepageAdapter gridAdapter;
	/**
	 * Backs gridAdapter by reference, which is why refreshNavItems clears and refills this list
	 * instead of replacing it.
	 */
	private List<Tag> navItems = new ArrayList<Tag>();

	private int pendingState = 0;

	/** 存储覆盖的顶层界面 **/
	private List<BaseViewParent> overlayStack = new ArrayList<BaseViewParent>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Views must exist before the receiver is registered and before the cached list is loaded,
		// since both paths write into advLayout and the pager.
		rootView = inflater
				.inflate(R.layout.fragment_homepage, container, false);
		initViews();

		// Listens for a navigation change, a finished advertisement list fetch and a finished
		// single image download; HomepageReceiver dispatches on these action strings.
		IntentFilter filter = new IntentFilter(
				"lcdj_homepage_changed");
		filter.addAction("lcdj_get_adv_list_complete");
		filter.addAction("lcdj_get_adv_image_complete");
		getActivity().registerReceiver(homepageReceiver, filter);

		uiHandler.sendEmptyMessageDelayed(0,
				3000L);

		PsApplication.instance.getSession().getAdvItemList(2);

		// Shows the cached list at once so the screen is filled before any fetch finishes; an
		// empty cache leaves the sections empty and the top slider hidden.
		String advStr = SharedPrefUtils.getString(getActivity(),
				AppConfig.PrefKeys.systemPrefName, AppConfig.PrefKeys.advKey,
				"");
		if (advStr != null && advStr.length() > 0) {
			loadAdvList(advStr.getBytes());
		}

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in onCreateView, so no broadcast reaches the views of a
		// destroyed fragment.
		gridAdapter.destroy();
		getActivity().unregisterReceiver(homepageReceiver);
	}

	private void initViews() {
		scanLayout = (LinearLayout) rootView
				.findViewById(R.id.linearLayout_scan);
		complaintLayout = (LinearLayout) rootView
				.findViewById(R.id.linearLayout_complaint);
		searchLayout = (LinearLayout) rootView
				.findViewById(R.id.relativeLayout_search);

		topAdvLayout = (RelativeLayout) rootView
				.findViewById(R.id.relativeLayout_top_adv);

		// The slider stays hidden until loadAdvList has built at least one slider image.
		topAdvLayout.setVisibility(View.GONE);

		scanLayout.setOnClickListener(this);
		complaintLayout.setOnClickListener(this);
		searchLayout.setOnClickListener(this);

		// 幻灯片页数指示
		indexText = (TextView) rootView.findViewById(R.id.textView_index);
		totalText = (TextView) rootView.findViewById(R.id.textView_total);

		// 菜单导航
		navGrid = (GridView) rootView.findViewById(R.id.gridView_nav);

		// 顶部幻灯片
		advPager = (ViewPager) rootView.findViewById(R.id.viewpager_adv);
		advPagerAdapter = new ImagePagerAdapter(advImageViews);
		advPager.setAdapter(advPagerAdapter);
		advPager.setOnPageChangeListener(this);
		resetAdvIndex();

		gridAdapter = new GridHomepageAdapter(getActivity(), navItems,
				getActivity().getLayoutInflater());
		navGrid.setAdapter(gridAdapter);
		navGrid.setOnItemClickListener(this);

		// 广告区
		advLayout = (LinearLayout) rootView
				.findViewById(R.id.linearLayout_adv);

		mainLayout = (LinearLayout) rootView
				.findViewById(R.id.linearLayout_main);
		subViewLayout = (LinearLayout) rootView
				.findViewById(R.id.linearLayout_sub_view);

		// 顶层界面
		subViewLayout.setVisibility(View.INVISIBLE);

		// Fills the grid from the stored preference right away, so the grid does not wait for a
		// change broadcast to appear.
		refreshNavItems();
		uiHandler.sendEmptyMessageDelayed(2, 100);
	}

	/**
	 * Rebuilds navItems from the id list saved under homepageKey. "0" and "700" become fixed
	 * entries with a string and drawable; any other id is matched against primaryList by getId and
	 * dropped if no SKU matches. Order follows the preference, and a repeated id yields a repeated
	 * entry. Example: "0,12,700" gives the market entry, the SKU with id 12 if present, then the
	 * 700 entry.
	 */
	private void refreshNavItems() {
		navItems.clear();
		List items = new ArrayList();

		String nav = SharedPrefUtils.getString(PsApplication.instance
				.getApplicationContext(), AppConfig.PrefKeys.systemPrefName,
				AppConfig.PrefKeys.homepageKey, "");

		if (nav != null && nav.length() > 0) {
			String[] els = CommonUtils.splitString(nav, ",");

			List<Sku> skus = PsApplication.instance.primaryList;
			if (els != null && els.length > 0) {
				for (int i = 0; i < els.length; i++) {
					String el = els[i];
					if (el.equals("0")) {
						// 商城
						addNavItem(navItems, R.string.e_market,
								R.drawable.home_e_market, 0);
					} else if (el.equals("700")) {
						// 年货预售
						addNavItem(navItems, R.string.nianhuo_yushou,
								R.drawable.icon_nianhuo, 700);
					} else		{
						// Only the first SKU with a matching id is taken.
						for (int j = 0; j < skus.size(); j++) {
							Sku sku = skus.get(j);
							if (el.equals(sku.getId() + "")) {
								addNavItem(navItems, sku);
								break;
							}
						}
					}
				}
			}
		}

		// Notifies even when the preference is empty, so the grid empties in that case.
		gridAdapter.notifyDataSetChanged();
	}

	/**
	 * Adds one section as a RelativeLayout ten pixels narrower than the screen and twenty shorter
	 * than the default slider drawable's intrinsic height, then places each PageStats inside it.
	 * The explicit layout call gives the container left 10 and top 10 at once, which addAdvElement
	 * reads through getLeft and getTop before any real layout pass.
	 */
	private void addAdvSection(LinearLayout advLayout, ItemList advItem) {
		DisplayMetrics dm = getActivity().getApplicationContext().getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;

		if (AppConfig.screenWidth >= 800 || AppConfig.screenWidth < 720) {
		}

		int h = getResources().getDrawable(
				R.drawable.top_adv_default)
				.getIntrinsicHeight();

		RelativeLayout rl = new RelativeLayout(getActivity());
		rl.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth - 10, h
				- 20));
		((RelativeLayout.LayoutParams)rl.getLayoutParams()).setMargins(10, 10, 10, 10);

		rl.layout(10, 10, screenWidth - 10, h - 10);
		advLayout.addView(rl);

		for (int i = 0; i < advItem.getItems().size(); i++) {
			addAdvElement(rl, (PageStats) advItem.getItems().get(i));
		}
	}

	/**
	 * Turns percentage geometry into pixel margins and a width; integer division truncates.
	 * Example: container 710 by 280, left 10, top 20, width 50, height 40 gives lp = 10 + 71 = 81,
	 * tp = 10 + 56 = 66, rp = 355 + 81 = 436, bp = 112 + 66 = 178, so a child 355 wide at margins
	 * 81,66 with a decode size of 355 by 112. Type 1 adds text, type 2 an image, other types
	 * nothing.
	 */
	private void addAdvElement(RelativeLayout rl, PageStats mapPage) {
		int w = rl.getLayoutParams().width;
		int h = rl.getLayoutParams().height;
		int l = mapPage.getLeftPercent();
		int t = mapPage.getTopPercent();
		int r = mapPage.getWidthPercent();
		int b = mapPage.getHeightPercent();

		int lp = (rl.getLeft() + w * l / 100);
		int tp = (rl.getTop() + h * t / 100);
		int rp = (w * r / 100 + lp);
		int bp = (h * b / 100 + tp);

		if (mapPage.getType() == 1) {
			// Text with empty content is not added at all.
			if( mapPage.getContent() != null && mapPage.getContent().length() > 0) {
				TextView tv = new TextView(getActivity());
				tv.setText(mapPage.getContent());
				RelativeLayout.LayoutParams rLp = new RelativeLayout.LayoutParams(
						rp - lp, ViewGroup.LayoutParams.WRAP_CONTENT);
				rLp.setMargins(lp, tp, 0, 0);
				tv.setLayoutParams(rLp);
				rl.addView(tv);
			}
		} else if (mapPage.getType() == 2) {
			// The ImageView is added even with no picture URL, so it still holds its place and can
			// take clicks.
			ImageView iv = new ImageView(getActivity());
			if (mapPage.getPicUrl() != null  && mapPage.getPicUrl().length() > 0) {
				ImageHolder imageHolder = new ImageHolder();
				imageHolder.setUrl(mapPage.getPicUrl());
				imageHolder.setTarget(iv);
				imageHolder.setWidth(rp - lp);
				imageHolder.setHeight(bp - tp);
				imageHolder.setCached(false);
				// The holder must be in advItems before the task starts, because loadAdvImage
				// finds its target only there, by URL.
				advItems.add(imageHolder);
				
				(new ImageLoadTask()).execute(mapPage.getPicUrl());
			}
			iv.layout(lp, tp, rp, bp);
			Log.d("value", l + "," + t + "," + r + "," + b);
			Log.d("value", lp + "," + tp + "," + rp + "," + bp + "   ;  "
					+ (rp - lp) + "   " + (bp - tp));
			// Height wraps content; bp - tp is used only as the decode height in the holder, not
			// as the view height.
			RelativeLayout.LayoutParams rLp = new RelativeLayout.LayoutParams(
					rp - lp, ViewGroup.LayoutParams.WRAP_CONTENT);
			rLp.setMargins(lp, tp, 0, 0);
			iv.setLayoutParams(rLp);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			rl.addView(iv);
			// Section images with action type 0 get no click listener; slider images always get
			// one.
			if( mapPage.getActionType() != 0) {
				iv.setOnClickListener(new AdvClickListener(this, mapPage));
			}
		}
	}
	

	/**
	 * Fixed entries store the drawable resource in the count field and leave color unset.
	 */
	private void addNavItem(List res, int strId, int icon, int id) {
		Tag item = new Tag();
		item.setId(id);
		item.setName(getString(strId));
		item.setCount(icon);
		res.add(item);
	}

	/**
	 * SKU entries carry the icon URL in the color field and a count of 0, the reverse of fixed
	 * entries.
	 */
	private void addNavItem(List res, Sku sku) {
		Tag item = new Tag();
		item.setId(sku.getId());
		item.setName(sku.getName());
		item.setCount(0);
		item.setColor(sku.getIconUrl());
		res.add(item);
	}

	/**
	 * 去除所有的覆盖界面
	 */
	public void flushOverlays() {
		// Does nothing with an empty stack; otherwise restores the main layout, detaches the
		// overlay views and hands all of them to closeAll before clearing the stack.
		if (overlayStack.size() > 0) {
			mainLayout.setVisibility(View.VISIBLE);
			subViewLayout.setVisibility(View.INVISIBLE);
			subViewLayout.removeAllViews();

			closeAll(overlayStack);
			overlayStack.clear();
		}
	}

	/**
	 * 刷新选择覆盖的最上层界面
	 */
	public void showTopOverlay() {
		// overlayStack keeps the most recent overlay last. An empty stack shows mainLayout;
		// otherwise only the last entry's view is attached to subViewLayout, replacing whatever
		// was there, and the main layout is hidden. Complaint and green panel views get the green
		// background, all others the main one.
		if (overlayStack.size() == 0) {
			mainLayout.setVisibility(View.VISIBLE);
			subViewLayout.setVisibility(View.INVISIBLE);
			subViewLayout.removeAllViews();
		} else {
			BaseViewParent topView = overlayStack.get(overlayStack.size() - 1);
			subViewLayout.removeAllViews();

			mainLayout.setVisibility(View.INVISIBLE);
			subViewLayout.addView(topView.getView());
			subViewLayout.setVisibility(View.VISIBLE);
			if( (topView instanceof ComplaintView) || (topView instanceof GreenPanelView)) {
				subViewLayout.setBackgroundResource(R.drawable.bg_green);
			} else {
				subViewLayout.setBackgroundResource(R.drawable.bg_main);
			}
		}
	}

	@Override
	public void onClick(View v) {
	    // Complaint needs a positive AppConfig.userId, otherwise login opens and nothing is
	    // pushed. Search pushes a new GoodsSearchView on every click.
	    if (v.getId() == R.id.linearLayout_scan) {
	    	// 二维码扫描
			Intent intent = new Intent(getActivity(), MipcaActivityCapture.class);
			startActivityForResult(intent, scanRequestCode);
		} else if (v.getId() == R.id.linearLayout_complaint) {
			// 投诉系统
			if (AppConfig.userId > 0) {
				ComplaintView complaintView = new ComplaintView(getActivity(), this,
						R.layout.view_complaint);
				complaintView.setHomepageFragment(this);

				overlayStack.add(complaintView);
				showTopOverlay();
			} else {
				startActivity(new Intent(getActivity(), LoginActivity.class));
			}
		} else if( v.getId() == R.id.relativeLayout_search) {
			// 搜索界面
			GoodsSearchView goodsSearchView = new GoodsSearchView(MainActivity.instance, this,
					R.layout.view_search);
			
			overlayStack.add(goodsSearchView);
			showTopOverlay();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Scan results arrive in the "result" extra; text starting with http or https in any
		// letter case opens as a URL, anything else shows a toast.
		if (requestCode == scanRequestCode) {
			if (intent == null) {
				return;
			}

			String res = intent.getStringExtra("result");
			
			if (res != null) {
				Log.d("tag", res);
				if (res.toLowerCase().startsWith("http://")
						|| res.toLowerCase().startsWith("https://")) {
					CommonUtils.openUrl(getActivity(), res);
				} else {
					DialogHelper.showToast(MainActivity.instance, R.string.scan);
				}
			}
		}

		// Crop flow: 3021 is the finished crop, 3023 a photo picked through photoPickerPopup that
		// now goes to cropping.
		if (resultCode == getActivity().RESULT_OK) {
			if (requestCode == 3021) {
				// 裁剪完成
				Bitmap bmp = intent.getParcelableExtra("data");
				System.out.println(bmp);
				System.out.println("set new photo");

				// The cropped bitmap is broadcast for the complaint picture; when the crop
				// returned no bitmap, the file path from the intent goes along instead.
				final Intent pictureIntent = new Intent("lcdj_complaint_picture_selected");
				pictureIntent.putExtra("data", bmp);
				if (bmp == null) {
					pictureIntent.putExtra("fileName",
							CommonUtils.getPathFromIntent(getActivity(), intent));
				}
				getActivity().sendBroadcast(pictureIntent);
			} else if (requestCode == 3023) {
				// 裁剪选中的图片
				startPhotoCrop(photoPickerPopup.photoFile);
			}
		}

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	/**
	 * Page events are ignored; advIndex moves only through nextAdvPage, so a manual swipe does not
	 * update it.
	 */
	@Override
	public void onPageSelected(int position) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	private void resetAdvIndex() {
		advIndex = 0;
	}

	/**
	 * 切换到下一张幻灯片
	 */
	final void nextAdvPage() {

		// Wraps to the first page after the last. Example with three pages: index 2 becomes 3,
		// wraps to 0, and the labels read "1" and " of 3". With no pages the index returns to 0
		// and scrollToAdv ignores it.
		advIndex++;

		if (advIndex >= advImageViews.size()) {
			advIndex = 0;
		}
		scrollToAdv(advIndex);

		indexText.setText((advIndex + 1) + "");
		totalText.setText(" of " + advImageViews.size());
	}

	/**
	 * Out-of-range ids are ignored, which covers an empty slider.
	 */
	private void scrollToAdv(int id) {
		if (id >= 0 && id < advImageViews.size()) {
			advPager.setCurrentItem(id);
		}
	}

	/**
	 * Left empty; this fragment handles its broadcasts in HomepageReceiver.
	 */
	@Override
	protected void handleBroadcast(Context context, Intent intent) {

	}

	protected class HomepageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 刷新首页信息
			if (intent.getAction().equals("lcdj_homepage_changed")) {
				Log.d("", "refreshHomepageType begin...");
				refreshNavItems();
				Log.d("", "refreshHomepageType end...");
			} else if (intent.getAction().equals("lcdj_get_adv_image_complete")) {
				// The "name" extra must equal an ImageHolder URL, since loadAdvImage matches
				// holders by URL; this is the retry after the download loadAdvImage requested with
				// this action.
				String name = intent
						.getStringExtra("name");
				(new ImageLoadTask()).execute(name);
			} else if( intent.getAction().equals("lcdj_get_adv_list_complete")) {
				byte[] data = intent
						.getByteArrayExtra(AppConfig.ResultKeys.resultKey);
				// The old cache is read before it is overwritten. If one existed, the fresh data
				// is only stored and shows the next time the view is created; only a first fetch
				// is shown at once. A null payload stores an empty string, so the next start shows
				// no advertisements.
				String advList = SharedPrefUtils.getString(getActivity(),
						AppConfig.PrefKeys.systemPrefName, AppConfig.PrefKeys.advKey,	"");
				
				if( data == null) {
					SharedPrefUtils.putString(getActivity(), AppConfig.PrefKeys.systemPrefName, AppConfig.PrefKeys.advKey, "");
				} else {
					SharedPrefUtils.putString(getActivity(), AppConfig.PrefKeys.systemPrefName, AppConfig.PrefKeys.advKey, new String(data));
				}
				// 之前没有缓存时直接显示
				if( advList == null || advList.length() == 0) {
					loadAdvList(data);
				}
			}
		}
	}

	/**
	 * 解析广告列表并刷新广告视图
	 */

	private void loadAdvList( byte[] data) {
		// Code 200 means success; the result's error field carries the slider groups and data
		// carries the sections. Any other code, or a null result, clears sections, holders and
		// slider and hides the top area.
		ApiResult appResult = PacketFactory.newResponseDecoder().parseAdvList(data);
		
		if (appResult != null && appResult.getCode() == 200) {
			List groups = (List) appResult.getError();
			List list = (List) appResult.getData();
			
			// An empty section list leaves the existing sections and their holders in place.
			if (list != null
					&& list.size() > 0) {
				advList.clear();
				advList.addAll(list);
				advLayout.removeAllViews();
				advItems.clear();
				for (int i = 0; i < advList.size(); i++) {
					ItemList advItem = (ItemList) advList.get(i);
					addAdvSection(advLayout, advItem);
				}
			}

			// Drops holders that point at the old slider images before those views are discarded,
			// leaving section holders untouched.
			for (int i = 0; i < advImageViews.size(); i++) {
				ImageView iv = (ImageView) advImageViews.get(i);
				for (int j = 0; j < advItems.size(); j++) {
					if (advItems.get(j).getTarget() == iv) {
						advItems.remove(j);
						break;
					}
				}
			}
			advImageViews.clear();
			advPagerAdapter.notifyDataSetChanged();
			
			if (groups != null
					&& groups.size() > 0) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// Only the first group feeds the slider; later groups are ignored.
				ItemList advItem = (ItemList) groups.get(0);
				List items = advItem.getItems();
				for (int i = 0; i < items.size(); i++) {
					PageStats mapPage = (PageStats) items.get(i);

					ImageView iv = new ImageView(getActivity());
					iv.setLayoutParams(lp);
					iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
					iv.setImageResource(R.drawable.goods_detail_default_bg_title);
					
					ImageHolder imageHolder = new ImageHolder();
					imageHolder.setUrl(mapPage.getPicUrl());
					imageHolder.setTarget(iv);
					imageHolder.setWidth(AppConfig.screenWidth);
					int h = advPager.getLayoutParams().height;
					imageHolder.setHeight(h);
					imageHolder.setCached(true);
					// Images without a URL keep the placeholder and get no holder, but still join
					// the slider and get a click listener.
					if (mapPage.getPicUrl() != null && mapPage.getPicUrl().length() > 0) {
						advItems.add(imageHolder);
						(new ImageLoadTask()).execute(mapPage.getPicUrl());
					}
					
					advImageViews.add(iv);

					iv.setOnClickListener(new AdvClickListener(this, mapPage));
				}
				advPagerAdapter.notifyDataSetChanged();
				// The slider is shown only when at least one image was built; otherwise it keeps
				// its previous visibility.
				if (advImageViews.size() > 0) {
					topAdvLayout.setVisibility(View.VISIBLE);
				}
			}
		} else {
			advList.clear();
			advLayout.removeAllViews();
			advItems.clear();
			advImageViews.clear();
			advPagerAdapter.notifyDataSetChanged();
			topAdvLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Dispatches on the Tag id: 0 pushes the market view, 700 opens a web page, 10001 the post
		// view, 10000 pops the top overlay if there is one, and any other id opens a goods list
		// for that id.
		Tag navItem = navItems.get(position);
		int pageId = navItem.getId();
		if (pageId == 0) {
			// 进入商城
			MarketMainView goToMarketView = new MarketMainView(getActivity(), this,
					R.layout.fragment_go_to_market);
			overlayStack.add(goToMarketView);
			showTopOverlay();
		} else if( pageId == 700) {
			// 年货预售
			Intent intent = new Intent(getActivity(),
					WebviewActivity.class);
			intent.putExtra("type", 6);
			intent.putExtra("url", "http://www.market.example/images/huodong/tuangou/huodong.html");
			getActivity().startActivity(intent);
		} else if( pageId == 10001) {
			openPostGoods();
		} else if (pageId == 10000) {
			// 关闭最上层的覆盖界面
			if (overlayStack.size() > 0) {
				close(overlayStack.get(overlayStack.size() - 1));
				overlayStack.remove(overlayStack.size() - 1);
				showTopOverlay();
			}
		} else {
			openPage(pageId);
		}
	}

	/**
	 * 商品分页搜索列表
	 */
	private void openPage(int pageId) {
		// mapPageId returns the id unchanged, so the goods list gets the raw navigation id as its
		// style.
		int style = mapPageId(pageId);
		
		GoodsListView goodsListView = new GoodsListView(getActivity(),
				this, style, 0);

		overlayStack.add(goodsListView);
		showTopOverlay();
	}
	
	/**
	 * 跳转到生活服务
	 */
	private void openPostGoods() {
		LifeServicePostView selectView = new LifeServicePostView(getActivity(), this,
				R.layout.fragment_post_goods);

		selectView.setHomepageFragment(this);

		overlayStack.add(selectView);
		showTopOverlay();
	}

	private int mapPageId(int id) {
		return id;
	}

	/**
	 * Receives messages 0, 1 and 2 sent from this fragment; message 1 carries in "index" the
	 * position in advItems of a holder whose bitmap was just set.
	 */
	Handler uiHandler = new UiHandler(this);

	@Override
	public void onResult(Shop goods) {
		// Opens the detail screen for a goods item chosen in an overlay, passing the Shop as an
		// extra.
		Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
		intent.putExtra("goods", goods);
		startActivity(intent);
	}

	@Override
	public void onAction(int id) {
		// Uses the same id table as onItemClick, for actions raised by overlay views.
		if (id == 0) {
			// 进入商城
			MarketMainView goToMarketView = new MarketMainView(getActivity(), this,
					R.layout.fragment_go_to_market);
			overlayStack.add(goToMarketView);
			showTopOverlay();
		} else if( id == 700) {
			// 年货预售
			Intent intent = new Intent(getActivity(),
					WebviewActivity.class);
			intent.putExtra("type", 6);
			intent.putExtra("url", "http://www.market.example/images/huodong/tuangou/huodong.html");
			getActivity().startActivity(intent);
		} else {
			switch(id) {
			case 10000:
					if (overlayStack.size() > 0) {
						close(overlayStack.get(overlayStack.size() - 1));
						overlayStack.remove(overlayStack.size() - 1);
						showTopOverlay();
					}
				break;
			case 10001:
				openPostGoods();
				break;
			default:
				openPage(id);
				break;
			}
		}
	}

	@Override
	public void onProgress(int current, int total) {
		// The pair -1, -1 is the only progress value acted on; it opens a new search overlay.
		if( current == -1 && total == -1) {
			GoodsSearchView goodsSearchView = new GoodsSearchView(MainActivity.instance, this,
					R.layout.view_search);
			
			overlayStack.add(goodsSearchView);
			showTopOverlay();
		}
	}

	public void showPopup(View view) {
		// The picker is created once and reused, so its photoFile is still there when the 3023
		// result calls startPhotoCrop.
		if (photoPickerPopup == null) {
			photoPickerPopup = new PhotoPicker(this, getActivity(), getActivity());
		}

		photoPickerPopup.setAnchorView(view);
		photoPickerPopup.show2();
	}

	public void startPhotoCrop(File srcFile) {
		// When no activity handles the crop action, starting it throws and a toast is shown
		// instead.
		try {
			startActivityForResult(buildCropIntent(Uri.fromFile(srcFile)),
					3021);
		} catch (Exception e) {
			Toast.makeText(MainActivity.instance, R.string.photoPickerNotFoundText,
					Toast.LENGTH_LONG).show();
		}
	}

	public static Intent buildCropIntent(Uri uri) {
		// Asks for a square 80 by 80 crop with the image returned in the result's "data" extra,
		// which the 3021 branch reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 80);
		intent.putExtra("outputY", 80);
		intent.putExtra("return-data", true);

		return intent;
	}

	/**
	 * 关闭最上层的覆盖界面
	 */
	public boolean closeTopOverlay() {
		// Returns true when an overlay was popped and false on an empty stack, so a caller can
		// tell whether anything was closed.
		boolean res = false;
		if (overlayStack.size() > 0) {
			close(overlayStack.get(overlayStack.size() - 1));
			overlayStack.remove(overlayStack.size() - 1);
			showTopOverlay();
			res = true;
		}
		return res;
	}

	private int loadingCount = 0;
	/**
	 * Every pending or loaded image holder for sections and slider; loadAdvImage looks holders up
	 * here by URL, so a holder removed from this list is no longer decoded.
	 */
	List<ImageHolder> advItems = new ArrayList<ImageHolder>();

	/**
	 * Handles only the first holder whose URL equals name, and does nothing if it already has a
	 * bitmap. Otherwise it decodes the image scaled to the holder's size; on success it stores the
	 * bitmap and sends message 1 with that holder's index. On failure it asks the data store to
	 * fetch the URL once, guarded by the loaded flag, and the completion broadcast brings the name
	 * back here for another try. Synchronized so two calls cannot both start a fetch for one
	 * holder.
	 */
	private synchronized void loadAdvImage(String name) {
		int index = -1;
		Bitmap bitmap = null;
		boolean isNew = false;
		for( int i=0;i<advItems.size();i++) {
			ImageHolder imageHolder = advItems.get(i);
			if( imageHolder.getUrl().equals(name)) {
				
				if( imageHolder.getBitmap() == null) {
					bitmap = BitmapUtils.loadScaledBitmap(getActivity(),
							imageHolder.getUrl(), imageHolder.getWidth(),
							imageHolder.getHeight());
					if( bitmap != null) {
						index = i;
						imageHolder.setBitmap(bitmap);
						isNew = true;
						break;
					} else {
						if( imageHolder.isLoaded() == false) {
							imageHolder.setLoaded(true);
							// 加载图片至缓存
							PsApplication.instance
								.getDataStore().loadBitmap(imageHolder.getUrl(), "lcdj_get_adv_image_complete");
						}
					}
				}
				break;
			}
		}
		
		if( isNew == true) {
			Message msg = new Message();
			msg.what = 1;
			Bundle data = new Bundle();
			data.putInt("index", index);
			msg.setData(data);
			uiHandler.sendMessage(msg);
		}
	}

	/** AsyncTask **/
	private class ImageLoadTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... param) {
			// Runs off the main thread, which is why loadAdvImage reports through uiHandler
			// instead of touching views.
			loadAdvImage(param[0]);
			return "ok";
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			onImageProgress(progress);
		}

		@Override
		protected void onPostExecute(String result) {
			onImageLoaded(result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		protected void onImageLoaded(String result) {
		}

		protected void onImageProgress(Integer... progress) {
		}
	}

}
