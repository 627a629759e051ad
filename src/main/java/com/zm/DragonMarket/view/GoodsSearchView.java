/*
 * Runs a goods search screen whose results grow by pages. search() sends the typed query together
 * with the id of the last loaded item. The results come back later as broadcasts that onReceive
 * appends to goodsList before it refreshes the adapter. The same receiver handles buy results: it
 * saves returned orders locally and announces a transaction change. Rows can start a purchase
 * through onAction, and tapping a row opens its detail screen. The receiver registered in the
 * constructor stays active until release() unregisters it.
 */
package com.zm.DragonMarket.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.zm.DragonMarket.Activity.GoodsDetailActivity;
import com.zm.DragonMarket.Activity.LoginActivity;
import com.zm.DragonMarket.Adapter.GoodsAdapter;
import com.zm.DragonMarket.PsApplication;
import com.zm.DragonMarket.R;
import com.zm.DragonMarket.callback.ResultListener;
import com.zm.DragonMarket.database.DaoFactory;
import com.zm.DragonMarket.database.DataStore;
import com.zm.DragonMarket.model.ApiResult;
import com.zm.DragonMarket.model.Shop;
import com.zm.DragonMarket.parser.PacketFactory;
import com.zm.DragonMarket.util.AppConfig;
import com.zm.DragonMarket.util.DialogHelper;

import java.util.ArrayList;
import java.util.List;

public class GoodsSearchView extends BaseViewParent implements View.OnClickListener, AdapterView.OnItemClickListener, ResultListener {
	private ImageView backButton;
	private EditText searchBox;
	private ImageView searchButton;
	private ListView listView;
	/**
	 * Handed to the adapter at construction, then only cleared or appended in place and never
	 * reassigned, so notifyDataSetChanged alone refreshes the list.
	 */
	private List goodsList = new ArrayList();
	private GoodsAdapter adapter;
	/**
	 * The previous query. Repeating the same text keeps the loaded items and continues after them,
	 * while new text starts from an empty list.
	 */
	private String lastCondition;

	public GoodsSearchView(Activity activity, final ResultListener resultListener, final int layoutId) {
		super(activity, resultListener, layoutId);

		searchBox = (EditText) rootView.findViewById(R.id.editText_condition);
		backButton = (ImageView) rootView.findViewById(R.id.imageView_back);
		backButton.setOnClickListener(this);
		searchButton = (ImageView) rootView.findViewById(R.id.imageView_search);
		searchButton.setOnClickListener(this);

		listView = (ListView) rootView.findViewById(R.id.listView_goods);
		adapter = new GoodsAdapter(this.activity, goodsList, context.getLayoutInflater());
		// Registers this view as the adapter's listener. onAction below treats the int it receives
		// as a row position.
		adapter.setListener(this);
		listView.setAdapter(adapter);

		IntentFilter filter = new IntentFilter();
		filter.addAction("lcdj_search_goods_complete");
		filter.addAction("lcdj_buy_goods_complete");
		// Only the search and buy completion actions reach this view, and this registration must
		// be matched by unregisterReceiver in release().
		context.registerReceiver(receiver, filter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.imageView_back) {
			listener.onAction(10000);
		} else if (v.getId() == R.id.linearLayout_type) {

		} else if (v.getId() == R.id.linearLayout_filter) {

		} else if (v.getId() == R.id.imageView_search) {
			search();
		}
	}

	private void search() {
		String condition = searchBox.getText().toString();
		// An empty query only shows a toast, so no progress dialog is opened and no request is
		// sent.
		if (condition == null || condition.length() == 0) {
			DialogHelper.showToast(context, R.string.pls_input_search_condition);
		} else {
			DialogHelper.showProgress(context, R.string.waiting);
			// Example: searching "tea" twice clears nothing the second time and sends the id of
			// the last loaded row, say 12, instead of -1. Switching to "rice" clears the list and
			// sends -1 again.
			if (!condition.equals(lastCondition)) {
				goodsList.clear();
			}
			lastCondition = condition;
			int lastId = -1;
			if (goodsList != null && goodsList.size() > 0) {
				lastId = ((Shop) goodsList.get(goodsList.size() - 1)).getId();
			}
			PsApplication.instance.getSession().searchGoods(condition, lastId);
		}
	}

	@Override
	protected void onReceive(Context context, Intent intent) {
		// Every completion broadcast closes the progress dialog, whether search() or onAction
		// opened it.
		DialogHelper.dismissProgress();
		if (intent.getAction().equals("lcdj_search_goods_complete")) {
			byte[] data = intent.getByteArrayExtra(AppConfig.ResultKeys.RESULT_KEY);
			ApiResult result = PacketFactory.newResponseDecoder().parseGoodsList(data);
			if (result != null && result.getCode() == 200) {
				List goods = (List) result.getData();
				// An empty page appends nothing but still notifies the adapter. A failure leaves
				// the loaded rows untouched.
				if (goods != null && goods.size() > 0) {
					goodsList.addAll(goods);
				}
				adapter.notifyDataSetChanged();
			} else {
				// The server's own message is preferred, and the generic search_failed text is
				// used only when the message is absent or empty.
				if (result != null && result.getMessage() != null && result.getMessage().length() > 0) {
					DialogHelper.showCustomToast(this.context, result.getMessage());
				} else {
					DialogHelper.showToast(this.context, R.string.search_failed);
				}
			}
		} else if (intent.getAction().equals("lcdj_buy_goods_complete")) {
			DialogHelper.dismissProgress();
			ApiResult result = PacketFactory.newResponseDecoder().parseTransactions(intent.getByteArrayExtra(AppConfig.ResultKeys.RESULT_KEY));
			if (result != null && result.getCode() == 200) {
				List orders = (List) result.getData();
				if (orders != null && orders.size() > 0) {
					// The repository is opened only when orders came back and is closed right
					// after saving.
					DataStore db = DaoFactory.createRepository(this.context);
					db.saveOrders(orders);
					db.close();
				}
				Intent changed = new Intent("lcdj_transaction_changed");
				// setPackage limits the change notice to receivers inside this app.
				changed.setPackage(this.context.getPackageName());
				this.context.sendBroadcast(changed);
			} else if (result != null && result.getMessage() != null && result.getMessage().length() > 0) {
				DialogHelper.showCustomToast(this.context, result.getMessage());
			}
		}
	}

	/** A row's buy button: logged out opens the login screen, else one of the row's goods goes to the cart. */
	@Override
	public void onAction(int position) {
		// A user id of zero or less counts as logged out, so no purchase request is made.
		if (AppConfig.userId <= 0) {
			context.startActivity(new Intent(context, LoginActivity.class));
		} else if (position < goodsList.size()) {
			Shop goods = (Shop) goodsList.get(position);
			DialogHelper.showProgress(context, R.string.waiting);
			DataStore db = DaoFactory.createRepository(this.context);
			// The local store's latest update time goes along with the buy request, and the store
			// is closed before the request is sent.
			long lastUpdateTime = db.latestUpdateTime();
			db.close();
			// Always buys a quantity of 1 at the item's listed price.
			PsApplication.instance.getSession().buyGoods(goods.getId(), 1, goods.getPrice(), lastUpdateTime);
		}
	}

	/**
	 * Required by ResultListener and left empty here, like onProgress below.
	 */
	@Override
	public void onResult(Shop goods) {
	}

	@Override
	public void onProgress(int current, int total) {
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// The position indexes goodsList directly. putExtra with a Shop compiles only because Shop
		// is Serializable or Parcelable.
		Shop goods = (Shop) goodsList.get(position);
		Intent intent = new Intent(context, GoodsDetailActivity.class);
		intent.putExtra("goods", goods);
		context.startActivity(intent);
	}

	@Override
	public void release() {
		// Unregisters first so no late broadcast can append to the list that is then cleared.
		context.unregisterReceiver(receiver);
		adapter.release();
		goodsList.clear();
	}
}
