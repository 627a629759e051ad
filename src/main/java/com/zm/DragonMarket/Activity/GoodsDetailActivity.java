/*
 * Shows one goods item: a swipeable photo header with position dots, title, price, a quantity
 * picker, description pictures, a star rating and a row of other goods from the same seller. The
 * item comes either as a serialized Shop extra or is fetched by goodsNo, and showGoods then fills
 * the views and sends two session requests. Their replies, like those for fetch-by-number and buy,
 * are handled by action in handleBroadcast. The four actions share one receiver, counted by
 * acquireReceiver and releaseReceiver, so each request needs one acquire before it and one release
 * when its reply arrives. Images not yet available are requested from the DataStore, and
 * ImageReceiver retries the missing ones on each completion broadcast.
 */
package com.zm.DragonMarket.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zm.DragonMarket.PsApplication;
import com.zm.DragonMarket.R;
import com.zm.DragonMarket.database.DaoFactory;
import com.zm.DragonMarket.database.DataStore;
import com.zm.DragonMarket.model.ApiResult;
import com.zm.DragonMarket.model.Shop;
import com.zm.DragonMarket.parser.PacketFactory;
import com.zm.DragonMarket.util.AppConfig;
import com.zm.DragonMarket.util.BitmapUtils;
import com.zm.DragonMarket.util.CommonUtils;
import com.zm.DragonMarket.util.DialogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示商品详情界面和评论的界面
 */
public class GoodsDetailActivity extends BaseActivity implements 
		ViewPager.OnPageChangeListener{

	/**
	 * Starts at 1, is clamped at 0 by the minus button and is the quantity sent to buyGoods.
	 */
	private int count = 1;// 购买数量
	/**
	 * Read from the intent only when no serialized goods was passed.
	 */
	private String goodsNo = null;
	private ImageView backView;
	private ImageView subView;
	private ImageView addView;
	private TextView titleView;
	private TextView priceView;
	private TextView soldCountView;
	private Button addToCartButton;
	private TextView descView;
	private TextView evaluateView;
	private Button firstButton;
	private Button secondButton;
	private Button thirdButton;
	private ImageView evaluateStar1;
	private ImageView evaluateStar2;
	private ImageView evaluateStar3;
	private ImageView evaluateStar4;
	private ImageView evaluateStar5;
	private TextView countView;
	private ImageView descIcon;
	private ViewPager viewPager;
	/**
	 * Advanced only by showNextImage, which wraps it back to 0 past the last page.
	 */
	private int currentImage; // 当前播放的照片索引值
	private GoodsImagePagerAdapter pagerAdapter;// 照片播放适配器
	private Shop goods;
	private RelativeLayout goodsEvaluateLayout;
	private TextView otherGoodsTitleView;
	private ImageView otherGoodsIcon;
	private RelativeLayout otherGoodsLayout;
	private LinearLayout otherGoodsContainer;
	private LinearLayout dotsLayout;
	private RelativeLayout descLayout;
	private LinearLayout descPicContainer;
	private RelativeLayout titleLayout;
	private LinearLayout storeInfoLayout;
	private TextView userNameValue;
	private TextView addressValue;
	private TextView phoneValue;
	/**
	 * Entry i matches goods.getPhotos() and pageViews index i; a null entry is a photo not yet
	 * available, filled in later by ImageReceiver.
	 */
	private List bitmaps = new ArrayList(); // 已经转换为位图的商品照片列表
	private List pageViews = new ArrayList(); // 播放的每页商品照片视图列表
	private List otherGoodsList = new ArrayList(); // 其他商品推荐的商品列表
	private List dotViews = new ArrayList(); // 标示每张图片的点集合
	/**
	 * Entry i matches goods.getDescPictures() index i. A null entry means its picture is already shown;
	 * a non-null entry is a view still waiting for its download.
	 */
	private List descPicViews = new ArrayList(); // 商品描述图片的视图集合
	/**
	 * Count of requests still waiting on the shared receiver; the receiver is registered while
	 * this is above zero, and onDestroy unregisters it only in that case.
	 */
	private int receiverUsers = 0; // 注册消息的用户数
	
	/**
	 * Receives the delayed message 0 that loadImages posts when there is more than one photo.
	 */
	Handler handler = new GoodsDetailHandler(this);
	/**
	 * Registered in initViews for the two image-completion actions and unregistered in onDestroy.
	 */
	private ImageReceiver imageReceiver = new ImageReceiver();
	
	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.view_goods_detail);
		
		backView = (ImageView)findViewById(R.id.imageView_back);
		subView = (ImageView)findViewById(R.id.imageView_sub);
		addView = (ImageView)findViewById(R.id.imageView_add);
		
		evaluateStar1 = (ImageView)findViewById(R.id.imageView_evaluate_1);
		evaluateStar2 = (ImageView)findViewById(R.id.imageView_evaluate_2);
		evaluateStar3 = (ImageView)findViewById(R.id.imageView_evaluate_3);
		evaluateStar4 = (ImageView)findViewById(R.id.imageView_evaluate_4);
		evaluateStar5 = (ImageView)findViewById(R.id.imageView_evaluate_5);
		
		descIcon = (ImageView)findViewById(R.id.imageView_desc);
		otherGoodsIcon = (ImageView)findViewById(R.id.imageView_other_goods);
		addToCartButton = 
			(Button)findViewById(R.id.button_add_to_shopping_cart);
		firstButton = (Button)findViewById(R.id.button1);
		secondButton = (Button)findViewById(R.id.button2);
		thirdButton = (Button)findViewById(R.id.button3);
		viewPager = (ViewPager)findViewById(R.id.viewpager);
		titleView = (TextView)findViewById(R.id.textView_goods_title);
		soldCountView = (TextView)findViewById(R.id.textView_sold_count);
		priceView = (TextView)findViewById(R.id.textView_price);
		countView = (TextView)findViewById(R.id.textView_count);
		evaluateView = (TextView)findViewById(R.id.textView_evaluate);
		descView = (TextView)findViewById(R.id.textView_goods_desc);
		otherGoodsTitleView = 
			(TextView)findViewById(R.id.textView_other_goods);
		goodsEvaluateLayout = 
			(RelativeLayout)findViewById(R.id.relativeLayout_goods_evaluate);
		otherGoodsContainer = 
			(LinearLayout)findViewById(R.id.linearLayout_other_goods);
		otherGoodsLayout = 
			(RelativeLayout)findViewById(R.id.relativeLayout_other_goods);
		dotsLayout = (LinearLayout)findViewById(R.id.LinearLayout_dots);
		descLayout = 
			(RelativeLayout)findViewById(R.id.relativeLayout_goods_desc);
		descPicContainer = 
			(LinearLayout)findViewById(R.id.linearLayout_desc_pic);
		titleLayout = (RelativeLayout)findViewById(R.id.relativeLayout_title);
		// Stays hidden unless loadImages finds more than one photo.
		dotsLayout.setVisibility(View.GONE);
		
		storeInfoLayout = 
			(LinearLayout)findViewById(R.id.linearLayout_store_info);
		userNameValue = 
			(TextView)findViewById(R.id.textView_user_name_value);
		addressValue = 
			(TextView)findViewById(R.id.textView_address_value);
		phoneValue = 
			(TextView)findViewById(R.id.textView_phone_value);
		
		// These five views carry the ids that onClickView branches on.
		backView.setOnClickListener(this);
		addToCartButton.setOnClickListener(this);
		goodsEvaluateLayout.setOnClickListener(this);
		subView.setOnClickListener(this);
		addView.setOnClickListener(this);
		
		// The adapter must be attached before loadImages fills pageViews and calls
		// notifyDataSetChanged.
		pagerAdapter = new GoodsImagePagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
		
		evaluateStar1.setImageResource(R.drawable.star_check_evaluate_detail);
		evaluateStar2.setImageResource(R.drawable.star_check_evaluate_detail);
		evaluateStar3.setImageResource(R.drawable.star_check_evaluate_detail);
		evaluateStar4.setImageResource(R.drawable.star_check_evaluate_detail);
		evaluateStar5.setImageResource(R.drawable.star_check_evaluate_detail);
		
		// Header height is fixed to the default background's intrinsic height; loadImages and
		// ImageReceiver fit photos to the same height, with AppConfig.screenWidth as width.
		Drawable defBackground = getResources().
			getDrawable(R.drawable.goods_detail_default_bg_title);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
			titleLayout.getLayoutParams();
		// With no existing params the header also gets the screen width; otherwise only the height
		// is replaced.
		if (params == null) {
			params = new LinearLayout.LayoutParams(
				AppConfig.screenWidth, defBackground.getIntrinsicHeight());
		}else{
			params.height = defBackground.getIntrinsicHeight();
		}
		titleLayout.setLayoutParams(params);
		
		// Registered before any goods is shown, so completions for downloads requested by
		// loadImages and createOtherGoodsView are caught.
		IntentFilter filter = new IntentFilter(
			"lcdj_goods_detail_get_image_complete");
		filter.addAction("lcdj_get_other_goods_image_complete");
		registerReceiver(imageReceiver, filter);
		
		// A serialized Shop is shown at once; otherwise it is fetched by goodsNo, and with neither
		// extra the screen stays empty.
		goods = (Shop)getIntent().getSerializableExtra("goods");
		if (goods != null) {
			showGoods();
		} else {
			goodsNo = getIntent().getStringExtra("goodsNo");
			if (goodsNo != null && goodsNo.length() > 0){
				// One acquire for the getGoodsByNo reply, released in handleBroadcast when that
				// reply arrives.
				acquireReceiver();
				DialogHelper.showProgress(
					GoodsDetailActivity.this, R.string.waiting);
				PsApplication.instance.getSession().getGoodsByNo(goodsNo);
			}
		}
	}

	/**
	 * The receiver is registered only on the move from 0 to 1 users, so repeated calls stack
	 * without double registration. Example: showGoods calls this twice, giving 2; each of its two
	 * replies releases once, and the second release unregisters.
	 */
	private void acquireReceiver(){
		if (receiverUsers == 0) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("lcdj_buy_goods_complete");
			filter.addAction("lcdj_get_goods_by_no_complete");
			filter.addAction("lcdj_get_shop_goods_list_complete");
			filter.addAction("lcdj_get_evaluate_value_complete");
			registerReceiver(receiver, filter);
		}
		receiverUsers++;
	}
	
	/**
	 * Each call must pair with an earlier acquireReceiver; the receiver is unregistered when the
	 * count returns to zero.
	 */
	private void releaseReceiver(){
		receiverUsers--;
		if (receiverUsers == 0) {
			unregisterReceiver(receiver);
		}
	}
	
	/**
	 * 显示商品详情信息
	 */
	private void showGoods(){
		// isSelf 1 goods are bought through the cart with quantity controls. Any other isSelf shows
		// store info instead, and the button contacts the seller, matching the two branches in
		// onClickView.
		if (goods.getIsSelf() == 1) {
			addToCartButton.setText(R.string.add_to_shopping_cart);
			otherGoodsTitleView.setText(R.string.recommend_goods);
			storeInfoLayout.setVisibility(View.GONE);
		}else{
			addToCartButton.setText(R.string.community_seller);
			soldCountView.setVisibility(View.GONE);
			addView.setVisibility(View.GONE);
			subView.setVisibility(View.GONE);
			countView.setVisibility(View.GONE);
			goodsEvaluateLayout.setVisibility(View.GONE);
			userNameValue.setText(goods.getContacts());
			addressValue.setText(goods.getAddress());
			phoneValue.setText(goods.getPhone());
		}
		
		// INVISIBLE keeps the layout space of the two unused buttons; firstButton is cleared here
		// and later gets the style text in fillGoodsInfo, if there is one.
		secondButton.setVisibility(View.INVISIBLE);
		thirdButton.setVisibility(View.INVISIBLE);
		
		firstButton.setText("");
				
		// Item type 2 hides the price and style areas; createOtherGoodsView likewise leaves the price
		// blank for item type 2.
		if (goods.getItemType() == 2) {
			findViewById(R.id.relativeLayout_price_area).setVisibility(View.GONE);
			findViewById(R.id.relativeLayout_style).setVisibility(View.GONE);
			findViewById(R.id.imageView_price_area).setVisibility(View.GONE);
			findViewById(R.id.imageView_style).setVisibility(View.GONE);
		}
		
		// otherGoodsList is still empty on this call, so refreshOtherGoods hides the
		// recommendation area until the shop goods list reply refills it.
		loadImages();
		fillGoodsInfo();
		refreshOtherGoods();
	
		currentImage = 0;
		// One acquire for each of the two requests below; each matching reply in handleBroadcast
		// releases one.
		acquireReceiver();
		acquireReceiver();
		
		PsApplication.instance.getSession().getShopGoodsList(goods.getUserId(), goods.getId());
		PsApplication.instance.getSession().getEvaluateValue(goods.getId());
	}
	
	/**
	 * 装载商品相关图片
	 */
	private void loadImages(){
		// Photos are fitted to the screen width and the default header height, the same box used
		// by ImageReceiver when it retries.
		Drawable defBackground = getResources().
			getDrawable(R.drawable.goods_detail_default_bg_title);
		// bitmaps and pageViews gain one entry per photo in the same order. A null bitmap leaves
		// an empty page and asks the DataStore to download the image, and ImageReceiver fills it
		// in later.
		if (goods != null && goods.getPhotos().size() > 0) {
			for (int i = 0; i < goods.getPhotos().size(); i++) {
				String url = (String)goods.getPhotos().get(i);
				Bitmap bm = BitmapUtils.loadFittedBitmap(getApplicationContext(), url, 
						AppConfig.screenWidth, defBackground.getIntrinsicHeight());
				bitmaps.add(bm);
				ImageView v = new ImageView(this);
				
				if (bm == null) {
					PsApplication.instance.getDataStore().loadBitmap(url, 
						"lcdj_goods_detail_get_image_complete");
				}else{
					v.setImageBitmap(bm);
				}
				v.setScaleType(ImageView.ScaleType.CENTER);
				pageViews.add(v);	
			}
		} else {
			// With no photos a single blank page is shown; bitmaps stays empty, so neither the
			// dots nor the photo retries in ImageReceiver apply.
			LinearLayout.LayoutParams params = 
				new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, 
					LinearLayout.LayoutParams.FILL_PARENT);
			
			ImageView v = new ImageView(this);
			v.setScaleType(ImageView.ScaleType.CENTER_CROP);
			pageViews.add(v);	
		}
		pagerAdapter.notifyDataSetChanged();
		
		// A picture found at once leaves a null entry in descPicViews, while a missing one stores
		// its view so ImageReceiver can set the bitmap after download.
		if (goods != null && goods.getDescPictures().size() > 0) {
			for (int i = 0; i < goods.getDescPictures().size(); i++) {
				LinearLayout.LayoutParams params = 
					new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, 
						LinearLayout.LayoutParams.WRAP_CONTENT);
								
				String url = (String)goods.getDescPictures().get(i);
				Bitmap bm = BitmapUtils.loadWidthScaledBitmap(getApplicationContext(), 
						url, AppConfig.screenWidth);
				
				ImageView v = new ImageView(this);
				if (bm != null) {
					v.setImageBitmap(bm);
					descPicViews.add(null);
				}else{
					PsApplication.instance.getDataStore().loadBitmap(url, 
						"lcdj_goods_detail_get_image_complete");
					descPicViews.add(v);
				}
				
				v.setLayoutParams(params);
				v.setScaleType(ImageView.ScaleType.FIT_XY);
				
				descPicContainer.addView(v);
			}
		}
		
		// bitmaps holds one entry per photo, including nulls, so this means more than one photo;
		// one dot is made per photo and the first is selected.
		if (bitmaps.size() > 1) {
			dotsLayout.setVisibility(View.VISIBLE);
			
			for (int i = 0; i < bitmaps.size(); i++) {
				ImageView dot = new ImageView(this);
				if (i == 0) {
					dot.setImageResource(R.drawable.dot_select);
				}else{
					dot.setImageResource(R.drawable.dot_unselect);
				}
				
				dotViews.add(dot);
				dotsLayout.addView(dot);
			}
			// Sent only when there are at least two photos.
			handler.sendEmptyMessageDelayed(0, 3000);
		}else{
			dotsLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 显示下一个照片页面，如果当前已经是最后一页，显示第一页。
	 */
	final void showNextImage() {
		currentImage++;// 进入下一页
		// Example: with 3 pages, an index of 2 becomes 3 and wraps to 0.
		if (currentImage >= pageViews.size()) {
			currentImage = 0;
		}

		setImagePage(currentImage);
	}
	
	/**
	 * 显示指定索引值的照片
	 * @param index 显示的照片索引值
	 */
	private void setImagePage(int index) {
		// Out-of-range indexes are ignored, such as any index when pageViews is empty.
		if ( index < 0 || index >= pageViews.size()) return;
		viewPager.setCurrentItem(index);
	}
	
	/**
	 * 显示商品的详情信息
	 */
	private void fillGoodsInfo() {	
		// A presales of 1 prefixes the title with the presales string.
		if (goods.getPresales() == 1) {
			titleView.setText(new StringBuilder(
				String.valueOf(getString(R.string.presales))).
					append(goods.getGoodsName()).toString());
		}else{
			titleView.setText(goods.getGoodsName());
		}
		countView.setText(String.valueOf(count));
		// The price first shows as returned by getPrice; after a quantity tap it is replaced by
		// the formatted total.
		priceView.setText("" + goods.getPrice());
		
		descView.setText(goods.getGoodsDesc());
		evaluateView.setText("");
		
		// A null or empty style leaves firstButton with the empty text set in showGoods.
		if (goods.getStyle() != null && goods.getStyle().length() > 0) {
			firstButton.setText(goods.getStyle());
		}
		soldCountView.setText("");
		//商品无描述，隐藏描述图标和标题
		if (goods.getGoodsDesc() == null || goods.getGoodsDesc().length() == 0) {
			descIcon.setVisibility(View.GONE);
			descLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 刷新其它商品推荐区域显示内容
	 */
	private void refreshOtherGoods() {
		// The container is rebuilt from otherGoodsList, so child i always matches list entry i,
		// which the other-goods branch of ImageReceiver relies on.
		otherGoodsContainer.removeAllViews();
		for (int i = 0; i < otherGoodsList.size(); i++) {
			Shop goods = (Shop)otherGoodsList.get(i);
			View v = createOtherGoodsView(goods);
			otherGoodsContainer.addView(v);
			
			// Each child gets its own listener built with the Shop it shows.
			v.setOnClickListener(new GoodsDetailClickListener(
				GoodsDetailActivity.this, goods));
		}
		
		// The area is shown only when at least one item was added.
		if (otherGoodsContainer.getChildCount() == 0) {
			otherGoodsLayout.setVisibility(View.GONE);
		}else{
			otherGoodsLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 根据商品生成对应的其它推荐的商品视图,其他产品图片、产品名称和产品
	 * 单价
	 */
	private View createOtherGoodsView(Shop goods) {
		// The parameter hides the goods field, so everything here refers to the recommended item.
		LayoutInflater inflater = getLayoutInflater();
		View v = inflater.inflate(R.layout.item_other_goods, null);
		
		ImageView goodsPhotoView = 
			(ImageView)v.findViewById(R.id.imageView_goods_photo);
		TextView goodsNameView = (TextView)v.findViewById(R.id.textView_name);
		TextView goodsStyleView = 
			(TextView)v.findViewById(R.id.textView_style);
		TextView priceItem = (TextView)v.findViewById(R.id.textView_price);
	
		// The first photo that the DataStore returns is shown. Each loadBitmap call passes the
		// other-goods action, so photos not yet available produce a completion broadcast that
		// makes ImageReceiver run this search again.
		if (goods != null && goods.getPhotos().size() > 0) {
			for (int i = 0; i < goods.getPhotos().size(); i++) {
				String url = (String)goods.getPhotos().get(i);
				Bitmap bm = PsApplication.instance.getDataStore().
					loadBitmap(url, "lcdj_get_other_goods_image_complete");
				
				if (bm != null) {
					goodsPhotoView.setImageBitmap(bm);
					break;
				}
			}
		}
		
		goodsNameView.setText(goods.getGoodsName());
		// Item type 2 keeps the price text empty, matching the hidden price area in showGoods.
		if (goods.getItemType() != 2) {
			priceItem.setText("" + goods.getPrice());	
		}
		goodsStyleView.setVisibility(View.GONE);
		
		return v;
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only unregisters when requests are still pending; at zero, releaseReceiver has already
		// unregistered it.
		if (receiverUsers > 0) {
			unregisterReceiver(receiver);
		}
		unregisterReceiver(imageReceiver);
		otherGoodsList.clear();
		
		for (int i = 0; i < bitmaps.size(); i++) {
			Bitmap bm = (Bitmap)bitmaps.get(i);
		}
		
		bitmaps.clear();
		pageViews.clear();
		
		// Non-null entries are description views still waiting for a download; their images are
		// cleared before the list is emptied.
		for (int i = 0; i < descPicViews.size(); i++) {
			ImageView v = (ImageView)descPicViews.get(i);
			if(v != null) {
				v.setImageBitmap(null);
			}
		}
		descPicViews.clear();
	}
	
	/**
	 * Pages are the ImageViews prebuilt in pageViews. instantiateItem adds the view at a position
	 * and returns that same view as the page key, which is why isViewFromObject compares by
	 * identity. saveState returns null, so no pager state is saved.
	 */
	public class GoodsImagePagerAdapter extends android.support.v4.view.PagerAdapter{
		private int pageIndex = 0;
		
		@Override
		public void finishUpdate(View view){
			
		}
		
		@Override
		public void startUpdate(View view){
			
		}
		
		@Override
		public void restoreState(Parcelable parcelable, ClassLoader classLoader){
			
		}
		
		@Override
		public Parcelable saveState(){
			return null;
		}
		
		@Override
		public int getCount() {
			return pageViews != null ? pageViews.size(): 0;
		}
		
		@Override
		public void destroyItem(View view, int position, Object object){
			((ViewPager)view).removeView((View)pageViews.get(position));
		}
		
		@Override
		public Object instantiateItem(View view, int position){
			((ViewPager)view).addView((View)pageViews.get(position), 0);
			return pageViews.get(position);
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object){
			return view == object;
		}
	}	
	
	/**
	 * Retries missing images each time a completion broadcast arrives, whichever download it was
	 * for.
	 */
	private class ImageReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Header photos and description pictures share this action, so every broadcast
			// rechecks both lists. For each photo still null, success fills its page and stores
			// the bitmap, and failure requests the download again.
			if ("lcdj_goods_detail_get_image_complete".equals(intent.getAction())) {
				Drawable defBackground = getResources().
					getDrawable(R.drawable.goods_detail_default_bg_title);
				for(int i = 0; i < bitmaps.size(); i++) {
					if(bitmaps.get(i) == null) {
						Bitmap bm = BitmapUtils.
							loadFittedBitmap(getApplicationContext(), 
								(String)goods.getPhotos().get(i), 
									AppConfig.screenWidth, 
									defBackground.getIntrinsicHeight());
						if (bm != null) {
							((ImageView)pageViews.get(i)).setImageBitmap(bm);
							bitmaps.set(i, bm);
						}else{
							PsApplication.instance.getDataStore().loadBitmap(
								(String)goods.getPhotos().get(i), 
								"lcdj_goods_detail_get_image_complete");
						}
					}else{
						continue;
					}
				}
				pagerAdapter.notifyDataSetChanged();
				
				// A picture found now has its entry set to null so later broadcasts skip it; one
				// still missing is requested again.
				for(int i = descPicViews.size() - 1; i >= 0; i--) {
					ImageView v = (ImageView)descPicViews.get(i);
					if (v != null) {
						Bitmap bm = BitmapUtils.loadWidthScaledBitmap(
							getApplicationContext(), 
								(String)goods.getDescPictures().get(i), 
									AppConfig.screenWidth);
						if (bm != null) {
							v.setImageBitmap(bm);
							descPicViews.set(i, null);
						}else{
							PsApplication.instance.getDataStore().loadBitmap(
								(String)goods.getDescPictures().get(i), 
								"lcdj_goods_detail_get_image_complete");
						}
					}
				}
			}else if ("lcdj_get_other_goods_image_complete".equals(intent.getAction())) {
				// Walks the container children and otherGoodsList by the same index, as set up by
				// refreshOtherGoods, and repeats the first-available-photo search of
				// createOtherGoodsView.
				for (int i = 0; i < otherGoodsContainer.getChildCount(); i++) {
					View view = otherGoodsContainer.getChildAt(i);
					ImageView goodsPhotoView = 
						(ImageView)view.findViewById(R.id.imageView_goods_photo);
					
					Shop goods = (Shop)otherGoodsList.get(i);
					
					if (goods != null && goods.getPhotos().size() > 0) {
						for (int j = 0; j < goods.getPhotos().size(); j++) {
							String url = (String)goods.getPhotos().get(j);
							Bitmap bm = PsApplication.instance.getDataStore().
								loadBitmap(url, "lcdj_get_other_goods_image_complete");
							
							if (bm != null) {
								goodsPhotoView.setImageBitmap(bm);
								break;
							}
						}
					}
				}
			}
		}
		
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	/**
	 * Only the dots follow the selected page; with a single photo dotViews is empty and nothing
	 * changes.
	 */
	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i < dotViews.size(); i++) {
			ImageView view = (ImageView)dotViews.get(i);
			if (i == position) {
				view.setImageResource(R.drawable.dot_select);
			}else{
				view.setImageResource(R.drawable.dot_unselect);
			}
		}
	}
	
	@Override
	protected void onClickView(View v) {
		if (v.getId() == R.id.imageView_back) {
			finish();
		}else if (v.getId() == R.id.button_add_to_shopping_cart) {
			// When AppConfig.userId is zero or below, the login screen opens instead of
			// placing an order.
			if(AppConfig.userId <= 0) {
				startActivity(new Intent(GoodsDetailActivity.this, 
					LoginActivity.class));
			}else{
				// An isSelf of 1 places an order; any other value calls the seller.
				if (goods.getIsSelf() == 1) {
					DialogHelper.showProgress(
						GoodsDetailActivity.this, R.string.waiting);
					// The latest local update time is read and the repository closed before the
					// request, and the value is sent along with the order.
					DataStore db = DaoFactory.createRepository(this);
					long latestTime = db.latestUpdateTime();
					db.close();
					
					// Acquired before the request so the buy reply is caught; it is released in
					// handleBroadcast.
					acquireReceiver();
					PsApplication.instance.getSession().
						buyGoods(goods.getId(), count, goods.getPrice(), 
								latestTime);
				} else {
					// Dials the same value shown in phoneValue, both taken from getPhone.
					Intent callIntent = new Intent(Intent.ACTION_CALL, 
						Uri.parse("tel:" + goods.getPhone()));
					startActivity(callIntent);
				}
			}
		}else if (v.getId() == R.id.relativeLayout_goods_evaluate) {
			// The current goods is passed on to the evaluation list.
			Intent intent = new Intent(GoodsDetailActivity.this, 
				EvaluateListActivity.class);
			intent.putExtra("goods", goods);
			startActivity(intent);
		}else if (v.getId() == R.id.imageView_sub) {
			count--;
			// Quantity never drops below zero. The price text is rebuilt from getPrice and count
			// through CommonUtils.formatScaled; before any tap it shows the price alone for the
			// initial count of 1.
			if (count < 0) {
				count = 0;
			}
			
			countView.setText(String.valueOf(count));
			priceView.setText(CommonUtils.formatScaled(
				goods.getPrice(), count));
		}else if (v.getId() == R.id.imageView_add) {
			// There is no upper bound on the quantity.
			count++;
			
			countView.setText(String.valueOf(count));
			priceView.setText(CommonUtils.formatScaled(
				goods.getPrice(), count));
		}
	}
	
	@Override
	protected void handleBroadcast(android.content.Context context, Intent intent){
		// Each branch first releases its share of the receiver. For fetch-by-number, a null result
		// or a code other than 200 shows the server message, or network_error when there is none,
		// and closes the screen. A null Shop closes it with not_found_goods; otherwise showGoods
		// runs and acquires twice more for its own requests.
		if ("lcdj_get_goods_by_no_complete".equals(intent.getAction())) {
			releaseReceiver();
			DialogHelper.dismissProgress();
			byte[] data = intent.getByteArrayExtra(
				AppConfig.ResultKeys.resultKey);
			ApiResult result = PacketFactory.
				newResponseDecoder().parseGoodsByNo(data);
			if (result == null ||
				result.getCode() != 200) {
				if (result != null && 
						result.getMessage() != null &&
						result.getMessage().length() > 0){
					DialogHelper.showCustomToast(
						GoodsDetailActivity.this, result.getMessage());
				}else{
					DialogHelper.showToast(GoodsDetailActivity.this, 
						R.string.network_error);
				}
				finish();
				return;
			}
			
			goods = (Shop)result.getData();
			if (goods == null) {
				DialogHelper.showToast(GoodsDetailActivity.this, 
					R.string.not_found_goods);	
				finish();
			}else{
				showGoods();
			}
		}else if ("lcdj_buy_goods_complete".equals(intent.getAction())) {
			releaseReceiver();
			DialogHelper.dismissProgress();
			byte[] data = intent.getByteArrayExtra(
				AppConfig.ResultKeys.resultKey);
			ApiResult result = PacketFactory.
				newResponseDecoder().parseTransactions(data);
			if (result == null ||
				result.getCode() != 200) {
				if (result != null && 
						result.getMessage() != null &&
						result.getMessage().length() > 0){
					DialogHelper.showCustomToast(
						GoodsDetailActivity.this, result.getMessage());
				}else{
					DialogHelper.showToast(GoodsDetailActivity.this, 
						R.string.network_error);
				}
			}else{
				List orders = (List)result.getData();
				if (orders != null && orders.size() > 0) {
					DataStore db = DaoFactory.createRepository(GoodsDetailActivity.this);
					db.saveOrders(orders);
					db.close();
				}
				sendBroadcast(new Intent("lcdj_transaction_changed"));
				DialogHelper.showToast(
					GoodsDetailActivity.this, 
						R.string.have_add_to_shopping_cart);
				finish();
			}
		}else if ("lcdj_get_shop_goods_list_complete".equals(intent.getAction())) {
			releaseReceiver();
			// Cleared before decoding, so a failed reply leaves the list empty, and the area stays
			// hidden as showGoods left it, since refreshOtherGoods is called only on success.
			otherGoodsList.clear();
			
			byte[] data = intent.getByteArrayExtra(
				AppConfig.ResultKeys.resultKey);
			ApiResult result = PacketFactory.
				newResponseDecoder().parseGoodsList(data);
			if (result == null ||
				result.getCode() != 200) {
				if (result != null && 
						result.getMessage() != null &&
						result.getMessage().length() > 0){
					DialogHelper.showCustomToast(
						GoodsDetailActivity.this, result.getMessage());
				}
			}else{
				List list = (List)result.getData();
				if (list != null && list.size() > 0) {
					otherGoodsList.addAll(list);
				}
				refreshOtherGoods();
			}
		}else if ("lcdj_get_evaluate_value_complete".equals(intent.getAction())) {
			releaseReceiver();
			byte[] data = intent.getByteArrayExtra(
				AppConfig.ResultKeys.resultKey);
			ApiResult result = PacketFactory.
				newResponseDecoder().parseEvaluateValue(data);
			if (result == null ||
				result.getCode() != 200) {
				if (result != null && 
						result.getMessage() != null){
					result.getMessage().length();
				}
			}else{
				evaluateView.setText(new StringBuilder(String.valueOf(result.loadTime)).
									append(getString(R.string.buy_users_percent)).toString());
				soldCountView.setText(new StringBuilder(String.valueOf(getString(R.string.sold_count))).
						append(result.sizeBytes).toString());
				
				// The three counts are summed and the sum is the divisor, so nothing here changes
				// when the sum is zero. Example: 6, 3 and 1 give a sum of 10 and a veryGood of 60.
				long total = result.startTime + result.endTime + result.costTime;
				if (total > 0) {
					int veryGood = (int)(result.startTime * 100L / total);
					int soSo = (int)(result.endTime * 100L / total);
					int dissatisfied = (int)(result.costTime * 100L / total);
					// count picks the stars, one per 20 points up to 80 and five from 95. Example:
					// 85 lights four stars and 19 lights none.
					int score = (int)result.count;
					
					if (score >= 95) {
						evaluateStar1.setImageResource(R.drawable.star_check_evaluate_detail);
						evaluateStar2.setImageResource(R.drawable.star_check_evaluate_detail);
						evaluateStar3.setImageResource(R.drawable.star_check_evaluate_detail);
						evaluateStar4.setImageResource(R.drawable.star_check_evaluate_detail);
						evaluateStar5.setImageResource(R.drawable.star_check_evaluate_detail);
					}else if (score >= 80) {
						evaluateStar1.setImageResource(R.drawable.star_check_evaluate_detail);
						evaluateStar2.setImageResource(R.drawable.star_check_evaluate_detail);
						evaluateStar3.setImageResource(R.drawable.star_check_evaluate_detail);
						evaluateStar4.setImageResource(R.drawable.star_check_evaluate_detail);
						evaluateStar5.setImageResource(R.drawable.star_blank_evaluate_detail);
					}else if (score >= 60) {
						evaluateStar1.setImageResource(R.drawable.star_check_evaluate_detail);
						evaluateStar2.setImageResource(R.drawable.star_check_evaluate_detail);
						evaluateStar3.setImageResource(R.drawable.star_check_evaluate_detail);
						evaluateStar4.setImageResource(R.drawable.star_blank_evaluate_detail);
						evaluateStar5.setImageResource(R.drawable.star_blank_evaluate_detail);
					}else if (score >= 40) {
						evaluateStar1.setImageResource(R.drawable.star_check_evaluate_detail);
						evaluateStar2.setImageResource(R.drawable.star_check_evaluate_detail);
						evaluateStar3.setImageResource(R.drawable.star_blank_evaluate_detail);
						evaluateStar4.setImageResource(R.drawable.star_blank_evaluate_detail);
						evaluateStar5.setImageResource(R.drawable.star_blank_evaluate_detail);
					}else if (score >= 20) {
						evaluateStar1.setImageResource(R.drawable.star_check_evaluate_detail);
						evaluateStar2.setImageResource(R.drawable.star_blank_evaluate_detail);
						evaluateStar3.setImageResource(R.drawable.star_blank_evaluate_detail);
						evaluateStar4.setImageResource(R.drawable.star_blank_evaluate_detail);
						evaluateStar5.setImageResource(R.drawable.star_blank_evaluate_detail);
					}else{
						evaluateStar1.setImageResource(R.drawable.star_blank_evaluate_detail);
						evaluateStar2.setImageResource(R.drawable.star_blank_evaluate_detail);
						evaluateStar3.setImageResource(R.drawable.star_blank_evaluate_detail);
						evaluateStar4.setImageResource(R.drawable.star_blank_evaluate_detail);
						evaluateStar5.setImageResource(R.drawable.star_blank_evaluate_detail);
					}
				}
			}
		}
	}
	
}
