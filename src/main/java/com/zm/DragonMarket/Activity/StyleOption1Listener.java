/*
 * One of five nearly identical popup listeners on PostLifeServiceActivity. They share its
 * package-visible styleText, styleButton and stylePopup and differ only in the string resource, so
 * the stored style is whichever option was clicked last.
 */
package com.zm.DragonMarket.Activity;

import android.view.View;

import com.zm.DragonMarket.R;

/**
 * Popup option: stores the R.string.ge text as styleText, shows it on styleButton, then closes the
 * popup.
 */
class StyleOption1Listener implements View.OnClickListener {
	final PostLifeServiceActivity postLifeServiceActivity;

	StyleOption1Listener(PostLifeServiceActivity activity) {
		this.postLifeServiceActivity = activity;
	}

	public void onClick(View v) {
		postLifeServiceActivity.styleText = postLifeServiceActivity
				.getString(R.string.ge);
		postLifeServiceActivity.styleButton
				.setText(postLifeServiceActivity.styleText);
		postLifeServiceActivity.stylePopup.dismiss();
	}
}
