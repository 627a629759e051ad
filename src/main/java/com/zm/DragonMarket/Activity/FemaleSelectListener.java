/*
 * Writes directly into the activity's package-visible gender, genderText and genderPopup fields,
 * so those must be set before this listener is attached; gender 0 goes with the female label.
 */
package com.zm.DragonMarket.Activity;

import android.view.View;

import com.zm.DragonMarket.R;

/**
 * Popup option that sets gender to 0, shows the female label and closes the popup.
 */
class FemaleSelectListener implements View.OnClickListener {
	final UpdatePersonalInfoActivity updatePersonalInfoActivity;

	FemaleSelectListener(UpdatePersonalInfoActivity activity) {
		this.updatePersonalInfoActivity = activity;
	}

	public void onClick(View v) {
		updatePersonalInfoActivity.gender = 0;
		updatePersonalInfoActivity.genderText.setText(R.string.female);
		updatePersonalInfoActivity.genderPopup.dismiss();
	}
}
