/*
 * Dialog button handler that holds a MainActivity and a GoodsInfo. On click it passes
 * info.getDownloadUrl() to openUpdateUrl and only then finishes the activity, so the URL is opened
 * while MainActivity is still alive.
 */
package com.zm.DragonMarket.Activity;

import android.content.DialogInterface;

import com.zm.DragonMarket.model.GoodsInfo;

/**
 * Opens the download URL, then finishes MainActivity; info must not be null.
 */
class UpdateAndCloseListener implements DialogInterface.OnClickListener {
	final MainActivity mainActivity;
	private final GoodsInfo info;

	UpdateAndCloseListener(MainActivity activity,
			GoodsInfo goodsInfo) {
		this.mainActivity = activity;
		this.info = goodsInfo;
	}

	public void onClick(DialogInterface dialog, int which) {
		mainActivity.openUpdateUrl(info.getDownloadUrl());
		mainActivity.finish();
	}
}
