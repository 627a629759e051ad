/*
 * Shows the evaluations for one item along with three percentage bars for very good, so-so and
 * dissatisfied ratings. The "goods" extra supplies the id for a single list request. Its reply
 * arrives as a broadcast, fills the adapter's list and the three counts, and updatePercentBars
 * turns those counts into bar heights and labels. The bars are drawn once at start with every
 * count at zero, then redrawn when the reply arrives.
 */
package com.zm.DragonMarket.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.zm.DragonMarket.Adapter.EvaluateAdapter;
import com.zm.DragonMarket.PsApplication;
import com.zm.DragonMarket.R;
import com.zm.DragonMarket.model.ApiResult;
import com.zm.DragonMarket.model.Shop;
import com.zm.DragonMarket.parser.PacketFactory;
import com.zm.DragonMarket.util.AppConfig;
import com.zm.DragonMarket.util.DialogHelper;

import java.util.ArrayList;
import java.util.List;

public class EvaluateListActivity extends BaseActivity {
	private ImageView backView;
	private TextView veryGoodPercentView;
	private TextView soSoPercentView;
	private TextView dissatisfiedPercentView;
	private LinearLayout veryGoodBar;
	private LinearLayout soSoBar;
	private LinearLayout dissatisfiedBar;
	private ListView evaluateListView;
	/**
	 * Backing list shared with evaluateAdapter. Replies are appended to it, and it is cleared in
	 * onDestroy.
	 */
	private List evaluates = new ArrayList();
	private EvaluateAdapter evaluateAdapter;
	private Shop goods;
	/**
	 * Per-category counts, filled from the reply and read only by updatePercentBars; all are zero
	 * until the reply arrives.
	 */
	private long veryGoodCount = 0;
	private long soSoCount = 0;
	private long dissatisfiedCount = 0;

	@Override
	protected void initViews(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_evaluate_list);
		goods = (Shop)this.getIntent().getSerializableExtra("goods");
		backView = (ImageView) this.findViewById(R.id.imageView_back);
		veryGoodPercentView = (TextView) this
				.findViewById(R.id.textView_very_good_percent);
		soSoPercentView = (TextView) this
				.findViewById(R.id.textView_so_so_percent);
		dissatisfiedPercentView = (TextView) this
				.findViewById(R.id.textView_dissatisfied_percent);
		veryGoodBar = (LinearLayout) this
				.findViewById(R.id.linearLayout_very_good_percent);
		soSoBar = (LinearLayout) this
				.findViewById(R.id.linearLayout_so_so_percent);
		dissatisfiedBar = (LinearLayout) this
				.findViewById(R.id.linearLayout_dissatisfied_percent);
		evaluateListView = (ListView) this
				.findViewById(R.id.listView_evaluate);

		backView.setOnClickListener(this);
		evaluateAdapter = new EvaluateAdapter(this, evaluates, this
				.getLayoutInflater());
		evaluateListView.setAdapter(evaluateAdapter);
		IntentFilter filter = new IntentFilter(
				"lcdj_get_evaluate_list_complete");
		this.registerReceiver(receiver, filter);
		this.requestEvaluateList();
		// Runs before any reply while the counts are zero, so each bar starts at the 2 pixel
		// minimum with a 0% label.
		this.updatePercentBars();
	}
	
	private void requestEvaluateList() {
        // The progress dialog is dismissed in handleBroadcast when the list reply arrives.
        DialogHelper.showProgress(this, R.string.waiting);
        PsApplication.instance.getSession().getEvaluateList(goods.getId(), -1);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(receiver);
		evaluateAdapter.release();
		this.evaluates.clear();
	}

	@Override
	protected void onClickView(View v) {
		if (v.getId() == R.id.imageView_back) {
			this.finish();
		}
	}

	/**
	 * Percentages use integer division and truncate, so counts 1, 1 and 1 give 33% each for a
	 * total of 99%. Each percentage becomes its bar's height in pixels, and the existing width is
	 * kept.
	 */
	private void updatePercentBars() {
		int veryGood = 0;
		int soSo = 0;
		int dissatisfied = 0;
		long total = veryGoodCount + soSoCount + dissatisfiedCount;
		if (total > 0) {
		veryGood = (int)(veryGoodCount * 100 / total);
		soSo = (int)(soSoCount * 100 / total);
		dissatisfied = (int)(dissatisfiedCount * 100 / total);
		}
		veryGoodBar.setLayoutParams(new LayoutParams(
				veryGoodBar.getLayoutParams().width, veryGood));
		soSoBar.setLayoutParams(new LayoutParams(soSoBar.getLayoutParams().width,
				soSo));
		dissatisfiedBar.setLayoutParams(new LayoutParams(
				dissatisfiedBar.getLayoutParams().width, dissatisfied));
		// A zero percentage would leave a zero-height bar, so its height is raised to 2 pixels to
		// keep it visible.
		if (veryGood == 0) {
			veryGoodBar.setLayoutParams(new LayoutParams(
					veryGoodBar.getLayoutParams().width, 2));
		}
		if (soSo == 0) {
			soSoBar.setLayoutParams(new LayoutParams(
					soSoBar.getLayoutParams().width, 2));
		}
		if (dissatisfied == 0) {
			dissatisfiedBar.setLayoutParams(new LayoutParams(
					dissatisfiedBar.getLayoutParams().width, 2));
		}
		veryGoodBar.setBackgroundColor(Color.WHITE);
		soSoBar.setBackgroundColor(Color.WHITE);
		dissatisfiedBar.setBackgroundColor(Color.WHITE);
		veryGoodPercentView.setText(new StringBuilder().append(veryGood).append("%").toString());
		soSoPercentView.setText(new StringBuilder().append(soSo).append("%").toString());
		dissatisfiedPercentView.setText(new StringBuilder().append(dissatisfied).append("%").toString());
	}
	
	@Override
	protected void handleBroadcast(Context context, Intent intent) {
		if ("lcdj_get_evaluate_list_complete".equals(intent.getAction())) {
			DialogHelper.dismissProgress();
			byte[] result = intent
					.getByteArrayExtra(AppConfig.ResultKeys.resultKey);
			ApiResult aResult = PacketFactory.newResponseDecoder()
					.parseEvaluateList(result);
			if (aResult != null && aResult.getCode() == 200) {
				// The reply carries the three category counts in its startTime, endTime and
				// costTime fields.
				this.veryGoodCount = aResult.startTime;
				this.soSoCount = aResult.endTime;
				this.dissatisfiedCount = aResult.costTime;
				List ret = (List) aResult.getData();
				if (ret != null && ret.size() > 0) {
					// New items are appended rather than replacing earlier ones, and the adapter
					// is notified even when nothing was added.
					this.evaluates.addAll(ret);
				}
				this.evaluateAdapter.notifyDataSetChanged();
				this.updatePercentBars();
			} else {
				if (aResult != null && aResult.getMessage() != null
						&& aResult.getMessage().length() > 0) {
					DialogHelper.showCustomToast(this, aResult.getMessage());
				} else {
					DialogHelper.showToast(this, R.string.network_error);
				}
			}
		}
	}
}
