/*
 * Hosts the market's five bottom tabs in one content area and coordinates app-wide events. Tab
 * clicks, the back key and a "lcdj_switch_fragment" broadcast all lead into switchTab. It adds
 * each fragment the first time and afterwards only hides and shows them, recording the visible tab
 * in currentIndex for the back-key logic. A receiver registered in onCreate and removed in
 * onDestroy reacts to cart, user-info and version broadcasts. Version replies are cached in the
 * "soft" shared preferences, so a stored forced update can block startup, and startup only asks
 * for a fresh check when the stored date is not today.
 */
package com.zm.DragonMarket.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zm.DragonMarket.Fragment.CategoryActivity;
import com.zm.DragonMarket.Fragment.HomepageFragment;
import com.zm.DragonMarket.Fragment.MyMarketFragment;
import com.zm.DragonMarket.Fragment.PostGoodsFragment;
import com.zm.DragonMarket.Fragment.ShoppingCartFragment;
import com.zm.DragonMarket.PsApplication;
import com.zm.DragonMarket.R;
import com.zm.DragonMarket.database.DaoFactory;
import com.zm.DragonMarket.database.DataStore;
import com.zm.DragonMarket.model.ApiResult;
import com.zm.DragonMarket.model.Coupon;
import com.zm.DragonMarket.model.GoodsInfo;
import com.zm.DragonMarket.parser.JsonResponseParser;
import com.zm.DragonMarket.parser.PacketFactory;
import com.zm.DragonMarket.util.AppConfig;
import com.zm.DragonMarket.util.CommonUtils;
import com.zm.DragonMarket.util.SharedPrefUtils;

import java.util.List;

public class MainActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Assigned only in onCreate to the activity being created; no code in this class resets it.
	 */
	public static MainActivity instance;
	
	private HomepageFragment homepageFragment;
	private MyMarketFragment myMarketFragment;
	private ShoppingCartFragment shoppingCartFragment;
	private CategoryActivity categoryFragment;
	private PostGoodsFragment postGoodsFragment;
	
	private int grayColor = Color.GRAY;
	private int greenColor = Color.GREEN;
	
	private ImageView homepageIcon;
	private ImageView goMarketIcon;
	private ImageView myMarketIcon;
	private ImageView shoppingCartIcon;
	private ImageView postGoodsIcon;
	
	private RelativeLayout homepageLayout;
	private RelativeLayout goMarketLayout;
	private RelativeLayout myMarketLayout;
	private RelativeLayout shoppingCartLayout;
	private RelativeLayout postGoodsLayout;
	
	private TextView homepageText;
	private TextView goMarketText;
	private TextView myMarketText;
	private TextView shoppingCartText;
	private TextView postGoodsText;
	
	private TextView cartCountText;
	private FragmentManager fragmentManager;
	/**
	 * Index of the tab last passed to switchTab; onKeyDown uses it to pick which fragment gets the
	 * first say on the back key.
	 */
	private int currentIndex;

	/**
	 * Created once with the activity so the very same instance is registered in onCreate and
	 * unregistered in onDestroy; unregistering an instance that was never registered throws.
	 */
	private MainActivityReceiver receiver = new MainActivityReceiver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		fragmentManager = getSupportFragmentManager();
		
		instance = this;
		
		// initViews must run before switchTab and refreshCartBadge, because both write to the view
		// fields it looks up and would hit null fields otherwise.
		initViews();
		greenColor = getResources().getColor(R.color.title);
		switchTab(0);
		
        IntentFilter filter = new IntentFilter("lcdj_switch_fragment");
        filter.addAction("lcdj_transaction_changed");
        filter.addAction("lcdj_get_user_info_complete");
        filter.addAction("lcdj_check_version");
        filter.addAction("lcdj_check_version_complete");
        filter.addAction("lcdj_refresh_user_info");
        
        // From API 33 the RECEIVER_NOT_EXPORTED flag keeps other apps from delivering these
        // actions; older releases lack the flag, so the plain overload is used there.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
        
		Log.d("", "PsApplication.mApp.getTaskImpl().getTypeList(0);");
        PsApplication.mApp.getTaskImpl().getGoodsType(0L);
        
        refreshCartBadge();
        
        // The receiver stores the last version reply as raw JSON under key "soft" in the "soft"
        // preferences; null means no check has completed yet, so startup goes straight to the
        // daily check.
        String softJson = SharedPrefUtils.getString(this, "soft", "soft", null);
        if(softJson != null){
        	JsonResponseParser parser = new JsonResponseParser();
			ApiResult result = parser.parseVersion(softJson.getBytes());
			if(result != null && result.getCode() == 200){
				GoodsInfo goodsInfo = (GoodsInfo)result.getData();
				// Only a cached reply with update flag 2 and a version above AppConfig.versionCode
				// blocks here; for example stored version 12 against versionCode 11 shows the
				// dialog, while 11 against 11 falls through.
				if(goodsInfo != null && goodsInfo.getUpdateFlag() == 2 && (goodsInfo.getVersion() > AppConfig.versionCode)){
					// a pending forced update blocks the app until the user updates or exits
					String alertMsg = getString(R.string.force_update_alert);
					if(goodsInfo.getUpdateFlag() == 1){
						alertMsg = getString(R.string.optional_update_alert);
					}
					
					// The message is built as the base alert, then a newline with the version
					// label and versionName, then the description only when it is non-empty.
					alertMsg += "\n" + getString(R.string.version_code) + goodsInfo.getVersionName();
					if(goodsInfo.getVersionDesc() != null && goodsInfo.getVersionDesc().length() > 0){
						alertMsg += "\n" + goodsInfo.getVersionDesc();
					}
					
					Dialog dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.alert)
					.setMessage(alertMsg)
					.setPositiveButton(R.string.update_version, new UpdateAndCloseListener(this, goodsInfo))
					.setNegativeButton(R.string.exit, new MainCloseListener(this))
					.create();
					// Not cancelable, so back or an outside tap cannot dismiss it and one of the
					// two buttons must be pressed.
					dialog.setCancelable(false);
					dialog.show();
					// Returning here also skips the daily check below, since the cached reply
					// already demands an update; the receiver was registered before this point, so
					// onDestroy can still unregister it.
					return;
				}
			}
        }
        
		String lastDay = SharedPrefUtils.getString(this, "soft", "date", null);
		String curDay = CommonUtils.getCurrentDateString();
		// The date is written only when a check returns a non-empty body, so an empty reply keeps
		// the old date and the check runs again on the next launch; when the stored date equals
		// today's string no request is made.
		if(lastDay == null || (lastDay != null && !lastDay.equals(curDay))){
			checkForUpdate();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}
	
	/**
	 * Loads unpaid orders from the local store just to count them, closing the store right away.
	 * For example 3 rows show "3", while null or an empty list hides the badge instead of showing
	 * 0.
	 */
	private void refreshCartBadge(){
		DataStore dataStore = DaoFactory.createRepository(this);
		List shoppingCart = dataStore.loadUnpaidOrders();
		dataStore.close();
		
		if(shoppingCart != null && shoppingCart.size() != 0){
			cartCountText.setVisibility(View.VISIBLE);
			cartCountText.setText(shoppingCart.size() + "");
		}else{
			cartCountText.setVisibility(View.GONE);
		}
	}

	public void initViews(){
		
		homepageIcon = (ImageView) findViewById(R.id.imageView_homepage);
		goMarketIcon = (ImageView) findViewById(R.id.imageView_go_market);
		myMarketIcon = (ImageView) findViewById(R.id.imageView_my_market);
		shoppingCartIcon = (ImageView) findViewById(R.id.imageView_shopping_cart);
		postGoodsIcon = (ImageView) findViewById(R.id.imageView_post_goods);
		
		homepageText = (TextView) findViewById(R.id.textView_homepage);
		goMarketText = (TextView) findViewById(R.id.textView_go_market);
		myMarketText = (TextView) findViewById(R.id.textView_my_market);
		shoppingCartText = (TextView) findViewById(R.id.textView_shopping_cart);
		postGoodsText = (TextView) findViewById(R.id.textView_post_goods);
		
		// The second tab's label is replaced from code with the category string, overriding the
		// layout text.
		goMarketText.setText(R.string.category);
		
		homepageLayout = (RelativeLayout) findViewById(R.id.relativeLayout_homepage);
		goMarketLayout = (RelativeLayout) findViewById(R.id.relativeLayout_go_market);
		myMarketLayout = (RelativeLayout) findViewById(R.id.relativeLayout_my_market);
		shoppingCartLayout = (RelativeLayout) findViewById(R.id.relativeLayout_shopping_cart);
		postGoodsLayout = (RelativeLayout) findViewById(R.id.relativeLayout_post_goods);
		
		// Clicks land on the whole tab layouts, not on the icons or labels; onClick maps each
		// layout id to a tab index, and other ids are ignored.
		homepageLayout.setOnClickListener(this);
		goMarketLayout.setOnClickListener(this);
		myMarketLayout.setOnClickListener(this);
		shoppingCartLayout.setOnClickListener(this);
		postGoodsLayout.setOnClickListener(this);
		
		cartCountText = (TextView) findViewById(R.id.textView_count);
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.relativeLayout_homepage:
			switchTab(0);
			break;
		case R.id.relativeLayout_go_market:
			switchTab(1);
			break;
		case R.id.relativeLayout_my_market:
			switchTab(2);
			break;
		case R.id.relativeLayout_shopping_cart:
			switchTab(3);
			break;
		case R.id.relativeLayout_post_goods:
			switchTab(4);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Starts as true; the current tab's method replaces it, where true means the tab used the
		// key and false starts the double-press exit. If currentIndex is outside 0 to 4 it stays
		// true and the key is swallowed.
		boolean ret = true;
		
		if(keyCode == KeyEvent.KEYCODE_BACK){
			
			if(currentIndex == 0){
				ret = homepageFragment.closeTopOverlay();
			}else if(currentIndex == 1){
				ret = categoryFragment.goBack();
			}else if(currentIndex == 2){
				ret = myMarketFragment.handleBackPressed();
			}else if(currentIndex == 3){
				ret = shoppingCartFragment.isMultiSelect();
			}else if(currentIndex == 4){
				ret = postGoodsFragment.isReadOnly();
			}
			
			// the back key is not consumed by the current tab: press twice to exit
			if(ret == false){
				// exitPending is set by the first unconsumed press; a press while it is still true
				// finishes the activity at once.
				if (exitPending){
					finish();
					return true;
				}
				exitPending = true;
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				// Posts an empty message with what 0 to the handler after 2000 ms, matching the
				// length of the short toast.
				handler.sendEmptyMessageDelayed(0, 2000);
			}
			
			return ret;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	boolean exitPending = false;
	
	/**
	 * Created at construction with a reference to this activity; onKeyDown uses it for the delayed
	 * message in the exit sequence.
	 */
	public Handler handler = new MainHandler(this);
	
	/**
	 * Every tab is grayed and every existing fragment hidden in the same transaction before the
	 * chosen one is highlighted and added or shown, so exactly one fragment is visible after
	 * commit. An index outside 0 to 4, possible through the switch broadcast, leaves everything
	 * gray and hidden but is still stored in currentIndex.
	 */
	public void switchTab(int index){
		
		currentIndex = index;
		
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		
		resetTabColors();
		hideFragments(transaction);
		
		switch(index){
		case 0:
			homepageIcon.setImageResource(R.drawable.homepage_sel);
			homepageText.setTextColor(getResources().getColor(R.color.emarket_green));
			homepageLayout.setBackgroundResource(0);
			// Each fragment is created on its first selection and kept in its field; later
			// selections only show it, so its state survives tab changes.
			if(homepageFragment == null){
				homepageFragment = new HomepageFragment();
				transaction.add(R.id.content, homepageFragment);
			}else{
				transaction.show(homepageFragment);
				// Only the homepage gets flushOverlays, and only when an existing instance is
				// shown again, not on its first add.
				homepageFragment.flushOverlays();
			}
			break;
		case 1:
			goMarketIcon.setImageResource(R.drawable.go_market_sel);
			goMarketText.setTextColor(getResources().getColor(R.color.emarket_green));
			goMarketLayout.setBackgroundResource(0);
			if(categoryFragment == null){
				categoryFragment = new CategoryActivity();
				transaction.add(R.id.content, categoryFragment);
			}else{
				transaction.show(categoryFragment);
			}
			break;
		case 2:
			myMarketIcon.setImageResource(R.drawable.my_market_sel);
			myMarketText.setTextColor(getResources().getColor(R.color.emarket_green));
			myMarketLayout.setBackgroundResource(0);
			if(myMarketFragment == null){
				myMarketFragment = new MyMarketFragment();
				transaction.add(R.id.content, myMarketFragment);
			}else{
				transaction.show(myMarketFragment);
			}
			// Each entry into this tab requests user info again, but only for a positive userId;
			// the receiver below handles lcdj_get_user_info_complete.
			if(AppConfig.userId > 0){
				Log.d("", "PsApplication.mApp.getTaskImpl().getUserInfo();");
				PsApplication.mApp.getTaskImpl().getUserInfo();
			}
			break;
		case 3:
			shoppingCartIcon.setImageResource(R.drawable.shopping_cart_sel);
			shoppingCartText.setTextColor(getResources().getColor(R.color.emarket_green));
			shoppingCartLayout.setBackgroundResource(0);
			if(shoppingCartFragment == null){
				shoppingCartFragment = new ShoppingCartFragment();
				transaction.add(R.id.content, shoppingCartFragment);
			}else{
				transaction.show(shoppingCartFragment);
			}
			break;
		case 4:
			postGoodsIcon.setImageResource(R.drawable.post_goods_sel);
			postGoodsText.setTextColor(getResources().getColor(R.color.emarket_green));
			postGoodsLayout.setBackgroundResource(0);
			if(postGoodsFragment == null){
				postGoodsFragment = new PostGoodsFragment();
				transaction.add(R.id.content, postGoodsFragment);
			}else{
				transaction.show(postGoodsFragment);
			}
			break;
		}
		
		// commit is asynchronous, so the hide, add and show steps apply on a later pass of the
		// main thread rather than before switchTab returns.
		transaction.commit();
	}

	/**
	 * Only fragments already created are hidden; a null field means that tab was never added to
	 * the manager.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if(homepageFragment != null){
			transaction.hide(homepageFragment);
		}
		if(categoryFragment != null){
			transaction.hide(categoryFragment);
		}
		if(myMarketFragment != null){
			transaction.hide(myMarketFragment);
		}
		if(shoppingCartFragment != null){
			transaction.hide(shoppingCartFragment);
		}
		if(postGoodsFragment != null){
			transaction.hide(postGoodsFragment);
		}
	}

	/**
	 * Restores every tab's unselected icon and gray text; switchTab then recolors only the chosen
	 * tab with emarket_green.
	 */
	public void resetTabColors(){
		homepageIcon.setImageResource(R.drawable.homepage);
		homepageText.setTextColor(grayColor);
		
		goMarketIcon.setImageResource(R.drawable.go_market);
		goMarketText.setTextColor(grayColor);
		
		myMarketIcon.setImageResource(R.drawable.my_market);
		myMarketText.setTextColor(grayColor);
		
		shoppingCartIcon.setImageResource(R.drawable.shopping_cart);
		shoppingCartText.setTextColor(grayColor);
		
		postGoodsIcon.setImageResource(R.drawable.post_goods);
		postGoodsText.setTextColor(grayColor);
	}
	
	/**
	 * Dispatches the six actions registered in onCreate; registered without a handler, it runs on
	 * the main thread and can touch views and fragments directly.
	 */
	protected class MainActivityReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if("lcdj_refresh_user_info".equals(intent.getAction())){
				if(AppConfig.userId > 0){
					PsApplication.mApp.getTaskImpl().getUserInfo();
				}
			}else if("lcdj_switch_fragment".equals(intent.getAction())){
				// A missing index extra defaults to 0, the homepage tab.
				int index = intent.getIntExtra("index", 0);
				switchTab(index);
			}else if("lcdj_transaction_changed".equals(intent.getAction())){
				refreshCartBadge();
			}else if("lcdj_get_user_info_complete".equals(intent.getAction())){
				Log.d("", "GET_USER_INFO_COMPLETE begin...");
				byte[] data = intent.getByteArrayExtra(AppConfig.ResultKeys.resultKey);
				
	    		// Only money and score from the server reply are copied onto the locally stored
	    		// account, keeping its other fields. With no stored account nothing is saved, yet
	    		// lcdj_account_changed is still sent whenever the parsed account is non-null.
	    		ApiResult apiResult = PacketFactory.newResponseDecoder().parseUserInfo(data);
				if(apiResult != null && apiResult.getCode() == 200){
					Coupon account = (Coupon)apiResult.getData();
					if(account != null){
						DataStore dataStore = DaoFactory.createRepository(MainActivity.this);
						Coupon coupon = dataStore.loadAccount();
						if(coupon != null){
							coupon.setMoney(account.getMoney());
							coupon.setScore(account.getScore());
							dataStore.saveAccount(coupon);
						}
						dataStore.close();
						
						sendBroadcast(new Intent("lcdj_account_changed"));
					}
				}
				Log.d("", "GET_USER_INFO_COMPLETE end...");
			}else if("lcdj_check_version".equals(intent.getAction())){
				checkForUpdate();
			}else if("lcdj_check_version_complete".equals(intent.getAction())){
				// The body arrives as a serializable extra named "result"; a null or empty array
				// is ignored entirely, leaving the cached JSON and date untouched.
				byte[] result = (byte[])intent.getSerializableExtra("result");
				if(result != null && result.length > 0){
					JsonResponseParser parser = new JsonResponseParser();
					ApiResult apiResult = parser.parseVersion(result);
					// The raw reply and today's date are stored before its code is checked, so
					// even an error reply counts as today's check and replaces the JSON that
					// onCreate reads next launch.
					SharedPrefUtils.putString(MainActivity.this, "soft", "soft", new String(result));
					SharedPrefUtils.putString(MainActivity.this, "soft", "date", CommonUtils.getCurrentDateString());
					if(apiResult != null){
						if(apiResult.getCode() == 200){
							GoodsInfo version = (GoodsInfo)apiResult.getData();
							if(version != null){
								// Flags 1 and 2 both lead to showUpdateDialog, which reparses the
								// JSON just stored and picks the dialog type itself; any other
								// flag shows nothing.
								if(version.getUpdateFlag() == 2){
									showUpdateDialog();
								}else if(version.getUpdateFlag() == 1){
									showUpdateDialog();
								}
							}
						}else if(apiResult.getCode() == 511){
							onUpdateCheckError();
						}
					}else{
						onUpdateCheckError();
					}
				}
			}
		}
	}
	
	private void checkForUpdate(){
		// Also reached through the lcdj_check_version broadcast, so a check can run more than once
		// a day that way.
		PsApplication.mApp.getTaskImpl().checkVersion();
	}
	
	private void onUpdateCheckError(){
	}
	
	private void showUpdateDialog(){
		// Reads the JSON the receiver saved just before calling this, which is why it is non-null
		// on that path.
		String softInfo = SharedPrefUtils.getString(this, "soft", "soft", null);
		JsonResponseParser parser = new JsonResponseParser();
		ApiResult result = parser.parseVersion(softInfo.getBytes());
		if(result != null && result.getCode() == 200 && result.getData() != null){
			GoodsInfo goodsInfo = (GoodsInfo)result.getData();
			// A newer server version is required for any dialog; version 11 against versionCode 11
			// shows nothing.
			if(goodsInfo.getVersion() > AppConfig.versionCode){
				String alertMsg = getString(R.string.force_update_alert);
				if(goodsInfo.getUpdateFlag() == 1){
					alertMsg = getString(R.string.optional_update_alert);
				}
				
				alertMsg += "\n" + getString(R.string.version_code) + goodsInfo.getVersionName();
				if(goodsInfo.getVersionDesc() != null && goodsInfo.getVersionDesc().length() > 0){
					alertMsg += "\n" + goodsInfo.getVersionDesc();
				}
				
				// Flag 2 gets an update-or-exit dialog and any other flag an update-or-cancel one;
				// both are non-cancelable, so a button must be pressed.
				if(goodsInfo.getUpdateFlag() == 2){
					Dialog dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.alert)
					.setMessage(alertMsg)
					.setPositiveButton(R.string.update_version, new UpdateAndExitListener(this, goodsInfo))
					.setNegativeButton(R.string.exit, new MainExitListener(this))
					.create();
					dialog.setCancelable(false);
					dialog.show();
				}else{
					Dialog dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.alert)
					.setMessage(alertMsg)
					.setPositiveButton(R.string.update_version, new UpdateListener(this, goodsInfo))
					.setNegativeButton(R.string.cancel, new DismissDialogListener(this))
					.create();
					dialog.setCancelable(false);
					dialog.show();
				}
			}
		}
	}
	
	/**
	 * Opens the given url through CommonUtils.openUrl with this activity as the context.
	 */
	final void openUpdateUrl(String url) {		
		CommonUtils.openUrl(this, url);
	}
}
