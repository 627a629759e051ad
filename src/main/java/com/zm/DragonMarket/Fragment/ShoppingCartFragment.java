/*
 * Shows the user's unpaid cart rows and lets them check rows, then totals the checked rows. It
 * deletes checked or zero-count rows after a confirm dialog, and sends checked rows to
 * PostOrderActivity for payment. initViews fills the list from the local DataStore, then asks the
 * session to sync from the latest local update time without waiting. Server replies come back as
 * broadcasts. handleBroadcast writes the returned rows to the DataStore, reloads the unpaid rows
 * into the same transactions list, notifies the adapter and swaps the blank and goods layouts.
 * deletePosition carries which delete path the dialog used over to the delete-complete handler.
 */
package com.zm.DragonMarket.Fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zm.DragonMarket.Activity.MainActivity;
import com.zm.DragonMarket.Activity.PostOrderActivity;
import com.zm.DragonMarket.Adapter.TransactionAdapter;
import com.zm.DragonMarket.PsApplication;
import com.zm.DragonMarket.R;
import com.zm.DragonMarket.callback.ResultListener;
import com.zm.DragonMarket.database.DaoFactory;
import com.zm.DragonMarket.database.DataStore;
import com.zm.DragonMarket.model.ApiResult;
import com.zm.DragonMarket.model.Order;
import com.zm.DragonMarket.model.SearchFilter;
import com.zm.DragonMarket.model.Shop;
import com.zm.DragonMarket.parser.PacketFactory;
import com.zm.DragonMarket.util.AppConfig;
import com.zm.DragonMarket.util.CommonUtils;
import com.zm.DragonMarket.util.DialogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * 购物车Fragment
 */
public class ShoppingCartFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, ResultListener {
	private View rootView;
	private LayoutInflater layoutInflater;
	private LinearLayout blankLayout, goodsLayout;
	private Button homepageButton;
	private ImageView deleteImage, checkBoxImage;
	private Button selectWholeButton, unselectButton, payButton;
	private TextView totalMoneyText;
	private ListView transactionListView;
	private TransactionAdapter adapter;
	/**
	 * Rows are SearchFilter objects, and isChecked marks a row as checked. The adapter holds this
	 * same list, so any change to it must be followed by notifyDataSetChanged.
	 */
	private List transactions = new ArrayList();
	/**
	 * -1 means the pending delete came from the checked rows (confirmDelete). A value of 0 or more
	 * means it came from the zero-count prompt (onAction). The delete-complete handler reads this
	 * to decide which rows it marks.
	 */
	private int deletePosition = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated without attaching it to container; the fragment's host adds the
		// returned view itself.
		rootView = inflater.inflate(R.layout.fragment_shopping_cart, container, false);
		layoutInflater = inflater;
		// initViews must run after rootView is set, because every view lookup goes through it.
		initViews();
		return rootView;
	}

	@SuppressWarnings("unchecked")
	private void initViews() {
		blankLayout = (LinearLayout) rootView.findViewById(R.id.linearLayout_blank);
		goodsLayout = (LinearLayout) rootView.findViewById(R.id.linearLayout_goods);
		homepageButton = (Button) rootView.findViewById(R.id.button_go_homepage);
		deleteImage = (ImageView) rootView.findViewById(R.id.imageView_delete);
		checkBoxImage = (ImageView) rootView.findViewById(R.id.imageView_check_box);
		selectWholeButton = (Button) rootView.findViewById(R.id.button_select_whole);
		unselectButton = (Button) rootView.findViewById(R.id.button_unselect);
		payButton = (Button) rootView.findViewById(R.id.button_pay);
		totalMoneyText = (TextView) rootView.findViewById(R.id.textView_total_money);
		transactionListView = (ListView) rootView.findViewById(R.id.listView_transaction);

		homepageButton.setOnClickListener(this);
		deleteImage.setOnClickListener(this);
		checkBoxImage.setOnClickListener(this);
		selectWholeButton.setOnClickListener(this);
		unselectButton.setOnClickListener(this);
		payButton.setOnClickListener(this);

		// Each action registered here must be unregistered exactly once, in onDestroy(), or Android throws
		// on unregister.
		IntentFilter intentFilter = new IntentFilter("lcdj_get_transaction_complete");
		intentFilter.addAction("lcdj_delete_transaction_complete");
		intentFilter.addAction("lcdj_transaction_changed");
		getActivity().registerReceiver(receiver, intentFilter);

		// The store is opened, read for both the unpaid rows and the latest update time, and
		// closed before any view work.
		DataStore dataStore = DaoFactory.createRepository(getActivity());
		List data = dataStore.loadUnpaidOrders();
		long lastSynced = dataStore.latestUpdateTime();
		dataStore.close();
		// A null result leaves the list empty, so the blank layout is shown below.
		if (data != null) {
			transactions.addAll(data);
		}

		adapter = new TransactionAdapter(getActivity(), transactions, getActivity().getLayoutInflater());
		adapter.setClickListener(this);
		transactionListView.setAdapter(adapter);
		transactionListView.setOnItemClickListener(this);

		// INVISIBLE rather than GONE keeps the hidden layout's space. The same visibility switch
		// is repeated after every reload in handleBroadcast.
		if (transactions.size() > 0) {
			blankLayout.setVisibility(View.INVISIBLE);
			goodsLayout.setVisibility(View.VISIBLE);
		} else {
			blankLayout.setVisibility(View.VISIBLE);
			goodsLayout.setVisibility(View.INVISIBLE);
		}

		// This call does not block. The list changes again only when the get-transaction-complete
		// broadcast is handled.
		PsApplication.instance.getSession().getTransaction(lastSynced);

		// The total starts as the raw text "0" instead of going through updateTotalMoney, so it
		// does not reflect any checked flags the loaded rows may already carry.
		totalMoneyText.setText("0");

		// With an empty list, checkCount 0 equals size 0, so the all-checked branch runs and only
		// the unselect button is highlighted.
		updateSelectAllButtons();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// This matches the single registerReceiver call in initViews. adapter.release runs after
		// it.
		getActivity().unregisterReceiver(receiver);
		adapter.release();
	}

	/**
	 * Only the flags on the shared rows change here. Callers must still call notifyDataSetChanged
	 * so the rows redraw, as onClick does.
	 */
	private void setAllChecked(boolean checked) {
		for (int i = 0; i < transactions.size(); i++) {
			((SearchFilter) transactions.get(i)).setChecked(checked);
		}
		updateTotalMoney();
		updateSelectAllButtons();
	}

	/**
	 * Collects the ids of the checked rows. When none are checked, no dialog appears and
	 * deletePosition is left unchanged.
	 */
	private void confirmDelete() {
		if (transactions.size() == 0) {
			return;
		}

		List pageNos = new ArrayList();

		for (int i = 0; i < transactions.size(); i++) {
			if (((SearchFilter) transactions.get(i)).isChecked()) {
				pageNos.add(Integer.valueOf(((SearchFilter) transactions.get(i)).getId()));
			}
		}

		if (pageNos.size() > 0) {
			// -1 must be set before the dialog opens, because the delete-complete handler reads it
			// to pick which rows to mark.
			deletePosition = -1;
			AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.instance);
			builder.setTitle(R.string.delete);
			builder.setMessage(R.string.delete_goods_confirm);
			// The positive button is labelled cancel and has no listener, so it only dismisses.
			// The negative button, labelled delete, runs DeleteConfirmListener.
			builder.setPositiveButton(R.string.cancel, null);
			builder.setNegativeButton(R.string.delete, new DeleteConfirmListener(this, pageNos));
			builder.show();
		}
	}

	/**
	 * Called from both dialog listeners. The progress dialog shown here is dismissed in the
	 * delete-complete branch of handleBroadcast, whether the delete succeeds or fails.
	 */
	void deleteTransactions(List pageNos) {
		DialogHelper.showProgress(getActivity(), R.string.waiting);

		DataStore dataStore = DaoFactory.createRepository(getActivity());
		// The latest update time is read fresh for each delete and not cached from initViews.
		long lastSynced = dataStore.latestUpdateTime();
		dataStore.close();

		PsApplication.instance.getSession().deleteTransactions(pageNos, lastSynced);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button_go_homepage) {
			Context context = getActivity();
			// Index 0 in the extra selects the fragment to switch to. This fragment only sends the
			// broadcast.
			Intent intent = new Intent("lcdj_switch_fragment");
			intent.putExtra("index", 0);
			context.sendBroadcast(intent);
		} else if (v.getId() == R.id.imageView_delete) {
			confirmDelete();
		} else if (v.getId() == R.id.imageView_check_box) {

		} else if (v.getId() == R.id.button_select_whole) {
			setAllChecked(true);
			// The adapter must be notified because setAllChecked mutated rows in the list the
			// adapter draws from.
			adapter.notifyDataSetChanged();
		} else if (v.getId() == R.id.button_unselect) {
			setAllChecked(false);
			adapter.notifyDataSetChanged();
		} else if (v.getId() == R.id.button_pay) {
			// Checked rows whose count is 0 are unchecked here and not counted. If only such
			// rows were checked, the user is told to check goods.
			int checkCount = 0;

			for (int i = 0; i < transactions.size(); i++) {
				if (((SearchFilter) transactions.get(i)).isChecked()) {
					if (((SearchFilter) transactions.get(i)).getCount() == 0) {
						((SearchFilter) transactions.get(i)).setChecked(false);
						continue;
					}

					checkCount++;
				}
			}

			// The adapter is notified before the early return, so rows unchecked for a count of 0
			// redraw even when payment is refused.
			adapter.notifyDataSetChanged();

			if (checkCount == 0) {
				DialogHelper.showToast(MainActivity.instance, R.string.pls_check_goods);
				return;
			}

			// A Vector is used so the list travels through Intent.putExtra's Serializable
			// overload.
			Vector gatheringTransactions = new Vector();

			int presalesCount = 0;
			int savedCount = 0;
			for (int i = 0; i < transactions.size(); i++) {
				if (((SearchFilter) transactions.get(i)).isChecked()) {
					// Rows marked with state 5 by the delete handler are skipped here.
					if (((SearchFilter) transactions.get(i)).getState() == 0) {
						gatheringTransactions.add(transactions.get(i));

						// Presales rows (1) must not be paid together with other rows. For example, 2
						// presales rows plus 1 other row shows the split toast and
						// PostOrderActivity does not start.
						if (((SearchFilter) transactions.get(i)).getPresales() == 1) {
							presalesCount++;
						} else {
							savedCount++;
						}
					}
				}
			}

			// For example, 0 presales rows and 3 other rows passes this check and starts
			// PostOrderActivity. So do 2 presales rows and 0 others.
			if (presalesCount > 0 && savedCount > 0) {
				DialogHelper.showToast(MainActivity.instance, R.string.presales_split_to_saled);
				return;
			}

			Intent intent = new Intent(MainActivity.instance, PostOrderActivity.class);
			intent.putExtra("transactionList", gatheringTransactions);
			startActivity(intent);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void handleBroadcast(Context context, Intent intent) {
		if (intent.getAction().equals("lcdj_checkout_complete")) {
			DialogHelper.dismissProgress();

			byte[] data = intent.getByteArrayExtra(AppConfig.ResultKeys.resultKey);
			ApiResult result = PacketFactory.newResponseDecoder().parseCheckout(data);

			if (result != null && result.getCode() == 200) {
				if (result != null) {
					HashMap trade = (HashMap) result.getData();
					List<SearchFilter> rows = (List) trade.get("transactionList");
					Order orderForm = (Order) trade.get("payment");

					// The loop runs backwards so each removal does not shift rows that are still
					// to be visited. For example, with 3 rows where rows 0 and 2 are checked, it
					// removes index 2 first and then index 0.
					for (int i = transactions.size() - 1; i >= 0; i--) {
						if (((SearchFilter) transactions.get(i)).isChecked()) {
							transactions.remove(i);
						}
					}

					adapter.notifyDataSetChanged();
					DialogHelper.showToast(MainActivity.instance, R.string.pay_success);
				}

				// Every checked row has just been removed, and only checked rows are summed, so
				// the total drops to 0.
				updateTotalMoney();
			} else if (result != null && result.getMessage() != null && result.getMessage().length() > 0) {
				DialogHelper.showCustomToast(MainActivity.instance, result.getMessage());
			} else {
				DialogHelper.showToast(MainActivity.instance, R.string.network_error);
			}
		} else if (intent.getAction().equals("lcdj_transaction_changed")) {
			DataStore dataStore = DaoFactory.createRepository(getActivity());
			List data = dataStore.loadUnpaidOrders();
			dataStore.close();

			// clear and addAll keep the same list instance the adapter holds, so
			// notifyDataSetChanged is enough to redraw.
			transactions.clear();
			if (data != null && data.size() > 0) {
				transactions.addAll(data);
			}

			adapter.notifyDataSetChanged();

			if (transactions.size() > 0) {
				blankLayout.setVisibility(View.INVISIBLE);
				goodsLayout.setVisibility(View.VISIBLE);
			} else {
				blankLayout.setVisibility(View.VISIBLE);
				goodsLayout.setVisibility(View.INVISIBLE);
			}

			updateTotalMoney();
		} else if (intent.getAction().equals("lcdj_get_transaction_complete")) {
			byte[] data = intent.getByteArrayExtra(AppConfig.ResultKeys.resultKey);
			// The server rows are saved first and then the unpaid rows are reloaded, so the list
			// shows what the store reports as unpaid after the save, not the raw reply.
			ApiResult result = PacketFactory.newResponseDecoder().parseTransactions(data);

			if (result != null && result.getCode() == 200) {
				List<SearchFilter> rows = (List) result.getData();

				// A null or empty reply skips the save and keeps the current list, but the layout
				// switch, the changed broadcast and the total update still run.
				if (rows != null && rows.size() > 0) {
					DataStore dataStore = DaoFactory.createRepository(getActivity());
					dataStore.saveOrders(rows);
					List orders = dataStore.loadUnpaidOrders();
					dataStore.close();

					transactions.clear();
					if (orders != null && orders.size() > 0) {
						transactions.addAll(orders);
					}
					
					adapter.notifyDataSetChanged();
				}

				if (transactions.size() > 0) {
					blankLayout.setVisibility(View.INVISIBLE);
					goodsLayout.setVisibility(View.VISIBLE);
				} else {
					blankLayout.setVisibility(View.VISIBLE);
					goodsLayout.setVisibility(View.INVISIBLE);
				}

				// This fragment also registers for this action, so its own receiver gets it and
				// causes another reload from the store.
				getActivity().sendBroadcast(new Intent("lcdj_transaction_changed"));

				updateTotalMoney();
			} else if (result != null && result.getMessage() != null && result.getMessage().length() > 0) {
				DialogHelper.showCustomToast(MainActivity.instance, result.getMessage());
			} else {
				DialogHelper.showToast(MainActivity.instance, R.string.network_error);
			}
		} else if (intent.getAction().equals("lcdj_delete_transaction_complete")) {
			// Dismissed first, on every outcome, to close the progress dialog opened by
			// deleteTransactions.
			DialogHelper.dismissProgress();

			byte[] data = intent.getByteArrayExtra(AppConfig.ResultKeys.resultKey);
			ApiResult result = PacketFactory.newResponseDecoder().parseStatus(data);

			if (result != null && result.getCode() == 200) {
				List<SearchFilter> rows = new ArrayList();

				// The zero-count path marks every count-0 row, not just the tapped one.
				// Otherwise the checked rows are marked. Marked rows get state 5 before being
				// saved.
				if (deletePosition >= 0) {
					for (int i = 0; i < transactions.size(); i++) {
						if (((SearchFilter) transactions.get(i)).getCount() == 0) {
							rows.add((SearchFilter) transactions.get(i));
							((SearchFilter) transactions.get(i)).setState(5);
						}
					}
				} else {
					for (int i = 0; i < transactions.size(); i++) {
						if (((SearchFilter) transactions.get(i)).isChecked()) {
							rows.add((SearchFilter) transactions.get(i));
							((SearchFilter) transactions.get(i)).setState(5);
						}
					}
				}

				// The marked rows are written with state 5, and then the list is rebuilt from
				// loadUnpaidOrders. The remaining rows are whatever the store still reports as
				// unpaid.
				DataStore dataStore = DaoFactory.createRepository(getActivity());
				dataStore.saveOrders(rows);
				List orders = dataStore.loadUnpaidOrders();
				dataStore.close();

				transactions.clear();
				if (orders != null && orders.size() > 0) {
					transactions.addAll(orders);
				}

				adapter.notifyDataSetChanged();

				if (transactions.size() > 0) {
					blankLayout.setVisibility(View.INVISIBLE);
					goodsLayout.setVisibility(View.VISIBLE);
				} else {
					blankLayout.setVisibility(View.VISIBLE);
					goodsLayout.setVisibility(View.INVISIBLE);
				}

				getActivity().sendBroadcast(new Intent("lcdj_transaction_changed"));
			} else if (result != null && result.getMessage() != null && result.getMessage().length() > 0) {
				DialogHelper.showCustomToast(MainActivity.instance, result.getMessage());
			} else {
				DialogHelper.showToast(MainActivity.instance, R.string.network_error);
			}

			// Runs on success and on failure, so the total always matches the current checked
			// rows.
			updateTotalMoney();
		}
	}

	/**
	 * Sums roundScaled(amount, count) over checked rows only. With nothing checked, the total is
	 * 0.
	 */
	private void updateTotalMoney() {
		double totalPrice = 0;

		for (int i = 0; i < transactions.size(); i++) {
			if (((SearchFilter) transactions.get(i)).isChecked()) {
				totalPrice += CommonUtils.roundScaled(((SearchFilter) transactions.get(i)).getAmount(),
						((SearchFilter) transactions.get(i)).getCount());
			}
		}

		// totalPrice stays 0 when no row is checked, and formatMoney formats that value.
		totalMoneyText.setText(CommonUtils.formatMoney(totalPrice));
	}

	/**
	 * Highlights which bulk action is still useful. When all rows are checked, only unselect is
	 * active; when none are checked, only select-all is active; when some are checked, both are
	 * active. The all-checked test comes first, so an empty list counts as all checked.
	 */
	private void updateSelectAllButtons() {
		int checkCount = 0;

		for (int i = 0; i < transactions.size(); i++) {
			if (((SearchFilter) transactions.get(i)).isChecked()) {
				checkCount++;
			}
		}

		if (checkCount == transactions.size()) {
			selectWholeButton.setBackgroundResource(0);
			unselectButton.setBackgroundResource(R.drawable.bg_active_shopping_cart);
		} else if (checkCount == 0) {
			selectWholeButton.setBackgroundResource(R.drawable.bg_active_shopping_cart);
			unselectButton.setBackgroundResource(0);
		} else {
			selectWholeButton.setBackgroundResource(R.drawable.bg_active_shopping_cart);
			unselectButton.setBackgroundResource(R.drawable.bg_active_shopping_cart);
		}
	}

	public boolean isMultiSelect() {
		return false;
	}

	@Override
	public void onAction(int position) {
		updateTotalMoney();
		updateSelectAllButtons();

		if (position < 0 || transactions.size() == 0 || position >= transactions.size()) {
			return;
		}

		// Collects every count-0 row. The position only records that this delete came from
		// the zero-count prompt.
		List pageNos = new ArrayList();

		for (int i = 0; i < transactions.size(); i++) {
			if (((SearchFilter) transactions.get(i)).getCount() == 0) {
				pageNos.add(Integer.valueOf(((SearchFilter) transactions.get(i)).getId()));
			}
		}

		if (pageNos.size() > 0) {
			// deletePosition is set only when at least one count-0 row exists, so a prompt with
			// nothing to delete leaves the previous path in place.
			deletePosition = position;
			AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.instance);
			builder.setTitle(R.string.delete);
			builder.setMessage(R.string.delete_zero_count_goods);
			builder.setPositiveButton(R.string.cancel, null);
			builder.setNegativeButton(R.string.delete, new ZeroCountDeleteListener(this, pageNos));
			builder.show();
		}
	}

	@Override
	public void onResult(Shop result) {

	}

	@Override
	public void onProgress(int count, int total) {

	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// position indexes the transactions list directly, so it relies on the ListView having no
		// header rows that would shift positions.
		SearchFilter transaction = ((SearchFilter) transactions.get(position));

		Shop shop = new Shop();
		shop.setGoodsDesc(transaction.getGoodsDesc());
		shop.setGoodsName(transaction.getGoodsName());
		shop.setId(transaction.getGoodsId());
		shop.setGoodsTypeId(transaction.getGoodsTypeId());
		shop.setUserId(transaction.getGoodsUserId());
		shop.setImages(transaction.getPicts());
		shop.setPrice(transaction.getAmount());
		shop.setStyle(transaction.getStyle());
	}
}
