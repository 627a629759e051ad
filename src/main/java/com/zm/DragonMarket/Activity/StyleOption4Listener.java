/*
 * Overwrites any earlier style pick with the R.string.ke text, read through the activity's
 * getString so the resource for the current configuration is used. It then updates the button and
 * closes the popup.
 */
package com.zm.DragonMarket.Activity;

import android.view.View;

import com.zm.DragonMarket.R;

/**
 * Popup option: stores the R.string.ke text as styleText, shows it on styleButton, then closes the
 * popup.
 */
class StyleOption4Listener implements View.OnClickListener {
	final PostLifeServiceActivity postLifeServiceActivity;

	StyleOption4Listener(PostLifeServiceActivity activity) {
		this.postLifeServiceActivity = activity;
	}

	public void onClick(View v) {
		postLifeServiceActivity.styleText = postLifeServiceActivity
				.getString(R.string.ke);
		postLifeServiceActivity.styleButton
				.setText(postLifeServiceActivity.styleText);
		postLifeServiceActivity.stylePopup.dismiss();
	}
}
