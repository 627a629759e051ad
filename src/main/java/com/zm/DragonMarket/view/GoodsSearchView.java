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
import com.zm.DragonMarket.Adapter.GoodsAdapter;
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

public class GoodsSearchView extends BaseViewParent implements View.OnClickListener, AdapterView.OnItemClickListener {
	private ImageView backButton;
	private EditText searchBox;
	private ImageView searchButton;
	private ListView listView;
	private List goodsList = new ArrayList();
	private GoodsAdapter adapter;
	private String lastCondition;

	public GoodsSearchView(Activity activity, final ResultListener resultListener, final int selectedTab) {
		super(activity, resultListener, selectedTab);

		searchBox = (EditText) rootView.findViewById(R.id.editText_condition);
		backButton = (ImageView) rootView.findViewById(R.id.imageView_back);
		backButton.setOnClickListener(this);
		searchButton = (ImageView) rootView.findViewById(R.id.imageView_search);
		searchButton.setOnClickListener(this);

		listView = (ListView) rootView.findViewById(R.id.listView_goods);
		adapter = new GoodsAdapter(this.activity, goodsList, context.getLayoutInflater());
		listView.setAdapter(adapter);

		IntentFilter filter = new IntentFilter();
		filter.addAction("lcdj_search_goods_complete");
		context.registerReceiver(receiver, filter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.imageView_back) {
			listener.onError(10000);
		} else if (v.getId() == R.id.linearLayout_type) {

		} else if (v.getId() == R.id.linearLayout_filter) {

		} else if (v.getId() == R.id.imageView_search) {
			search();
		}
	}

	private void search() {
		String condition = searchBox.getText().toString();
		if (condition == null || condition.length() == 0) {
			DialogHelper.showToast(context, R.string.pls_input_search_condition);
		} else {
			DialogHelper.showProgress(context, R.string.waiting);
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
		DialogHelper.dismissProgress();
		if (intent.getAction().equals("lcdj_search_goods_complete")) {
			byte[] data = intent.getByteArrayExtra(AppConfig.ResultKeys.RESULT_KEY);
			ApiResult result = PacketFactory.newResponseDecoder().parseReply07(data);
			if (result != null && result.getCode() == 200) {
				List goods = (List) result.getData();
				if (goods != null && goods.size() > 0) {
					goodsList.addAll(goods);
				}
				adapter.notifyDataSetChanged();
			} else {
				if (result != null && result.getMessage() != null && result.getMessage().length() > 0) {
					DialogHelper.showCustomToast(this.context, result.getMessage());
				} else {
					DialogHelper.showToast(this.context, R.string.search_failed);
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		Shop goods = (Shop) goodsList.get(position);
		Intent intent = new Intent(context, GoodsDetailActivity.class);
		intent.putExtra("goods", goods);
		context.startActivity(intent);
	}

	@Override
	public void release() {
		context.unregisterReceiver(receiver);
		adapter.release();
		goodsList.clear();
	}
}
