/*
 * Lists the user's saved addresses, and either opens one for editing or, when opened for picking,
 * returns the chosen one to the caller. initViews builds the list, reads the selectAddress extra,
 * registers the shared receiver and starts a load. loadAddressList only sends the request; the
 * reply arrives later as a broadcast, and handleBroadcast decodes it into addressList. Update and
 * delete notifications start a fresh load, so the list follows changes made in
 * EditAddressActivity.
 */
package com.zm.DragonMarket.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zm.DragonMarket.Adapter.AddressAdapter;
import com.zm.DragonMarket.PsApplication;
import com.zm.DragonMarket.R;
import com.zm.DragonMarket.model.ApiResult;
import com.zm.DragonMarket.model.GoodsDetail;
import com.zm.DragonMarket.parser.PacketFactory;
import com.zm.DragonMarket.util.AppConfig;
import com.zm.DragonMarket.util.DialogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 收货地址管理：点击地址进行编辑；selectAddress为1时点击地址即选中并返回。
 */
public class AddressManagerActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * The adapter holds this same list instance, so replies clear and refill it in place;
	 * assigning a new list here would leave the adapter showing stale rows.
	 */
	private List addressList = new ArrayList();
	private AddressAdapter adapter;
	private int selectAddress;

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.activity_address_manager);
		findViewById(R.id.imageView_back).setOnClickListener(this);
		findViewById(R.id.button_add_address).setOnClickListener(this);
		ListView addressListView = (ListView) findViewById(R.id.listView_address);
		adapter = new AddressAdapter(this, getLayoutInflater(), addressList);
		addressListView.setAdapter(adapter);
		addressListView.setOnItemClickListener(this);

		// Any value other than 1 makes a click open the editor instead of returning the address,
		// including a missing extra, which reads as 0.
		selectAddress = getIntent().getIntExtra("selectAddress", 0);

		IntentFilter filter = new IntentFilter("lcdj_get_address_complete");
		filter.addAction("lcdj_update_eaddress_notify");
		filter.addAction("lcdj_delet_eaddress_notify");
		registerReceiver(receiver, filter);

		loadAddressList();
	}

	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	private void loadAddressList() {
		DialogHelper.showProgress(this, R.string.waiting);
		// The call is asynchronous. The progress dialog stays up until the
		// "lcdj_get_address_complete" broadcast arrives, because only that branch dismisses it.
		PsApplication.instance.getSession().getAddress(0);
	}

	@Override
	protected void onClickView(View v) {
		if (v.getId() == R.id.imageView_back) {
			finish();
		} else if (v.getId() == R.id.button_add_address) {
			startActivity(new Intent(this, EditAddressActivity.class));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		GoodsDetail address = (GoodsDetail) addressList.get(position);
		if (selectAddress == 1) {
			Intent data = new Intent();
			data.putExtra("address", address);
			setResult(RESULT_OK, data);
			finish();
		} else {
			Intent intent = new Intent(this, EditAddressActivity.class);
			intent.putExtra("address", address);
			startActivity(intent);
		}
	}

	@Override
	protected void handleBroadcast(Context context, Intent intent) {
		if ("lcdj_get_address_complete".equals(intent.getAction())) {
			DialogHelper.dismissProgress();
			ApiResult result = PacketFactory.newResponseDecoder().parseAddressList(
					intent.getByteArrayExtra(AppConfig.ResultKeys.resultKey));
			// Only code 200 replaces the list. On failure the old rows stay, and a toast shows the
			// server message, or the generic network error when the message is null or empty.
			if (result != null && result.getCode() == 200) {
				addressList.clear();
				addressList.addAll((List) result.getData());
				adapter.notifyDataSetChanged();
			} else if (result != null && result.getMessage() != null
					&& result.getMessage().length() > 0) {
				DialogHelper.showCustomToast(this, result.getMessage());
			} else {
				DialogHelper.showToast(this, R.string.network_error);
			}
		} else {
			// 地址已修改或删除，重新加载
			loadAddressList();
		}
	}
}
