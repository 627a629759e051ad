/*
 * Picks the R.string.qianke text. The text is copied into styleText instead of being read back
 * from the button, so the field, not the view, holds the value this click leaves for the activity.
 */
package com.zm.DragonMarket.Activity;

import android.view.View;

import com.zm.DragonMarket.R;

/**
 * Popup option: stores the R.string.qianke text as styleText, shows it on styleButton, then closes
 * the popup.
 */
class StyleOption5Listener implements View.OnClickListener {
	final PostLifeServiceActivity postLifeServiceActivity;

	StyleOption5Listener(PostLifeServiceActivity activity) {
		this.postLifeServiceActivity = activity;
	}

	public void onClick(View v) {
		postLifeServiceActivity.styleText = postLifeServiceActivity
				.getString(R.string.qianke);
		postLifeServiceActivity.styleButton
				.setText(postLifeServiceActivity.styleText);
		postLifeServiceActivity.stylePopup.dismiss();
	}
}
