/*
 * Click handler for one advert view in HomepageFragment. It picks a target screen from the
 * PageStats it was built with and starts that screen through the fragment.
 */
package com.zm.DragonMarket.Fragment;

import android.content.Intent;
import android.view.View;

import com.zm.DragonMarket.Activity.GoodsDetailActivity;
import com.zm.DragonMarket.Activity.WebviewActivity;
import com.zm.DragonMarket.model.PageStats;

/**
 * Opens the advert's goods by its goods number, or else its page.
 */
class AdvClickListener implements View.OnClickListener {
	final HomepageFragment homepageFragment;
	private final PageStats adv;

	AdvClickListener(HomepageFragment fragment, PageStats adv) {
		this.homepageFragment = fragment;
		this.adv = adv;
	}

	public void onClick(View v) {
		Intent intent = null;
		// A non-empty goods number takes priority over the URL. When both are null or empty, no
		// intent is built and the click does nothing.
		if (adv.getGoodsNo() != null && adv.getGoodsNo().length() > 0) {
			intent = new Intent(homepageFragment.getActivity(), GoodsDetailActivity.class);
			intent.putExtra("goodsNo", adv.getGoodsNo());
		} else if (adv.getUrl() != null && adv.getUrl().length() > 0) {
			// 5表示打开广告的网页
			intent = new Intent(homepageFragment.getActivity(), WebviewActivity.class);
			intent.putExtra("type", 5);
			intent.putExtra("url", adv.getUrl());
		}
		if (intent != null) {
			homepageFragment.startActivity(intent);
		}
	}
}
