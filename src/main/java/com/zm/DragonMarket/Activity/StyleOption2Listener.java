/*
 * Same flow as the other style options, using R.string.bao. After a click, styleText and the text
 * on styleButton are equal, and the popup is dismissed only after both are updated.
 */
package com.zm.DragonMarket.Activity;

import android.view.View;

import com.zm.DragonMarket.R;

/**
 * Popup option: stores the R.string.bao text as styleText, shows it on styleButton, then closes
 * the popup.
 */
class StyleOption2Listener implements View.OnClickListener {
	final PostLifeServiceActivity postLifeServiceActivity;

	StyleOption2Listener(PostLifeServiceActivity activity) {
		this.postLifeServiceActivity = activity;
	}

	public void onClick(View v) {
		postLifeServiceActivity.styleText = postLifeServiceActivity
				.getString(R.string.bao);
		postLifeServiceActivity.styleButton
				.setText(postLifeServiceActivity.styleText);
		postLifeServiceActivity.stylePopup.dismiss();
	}
}
