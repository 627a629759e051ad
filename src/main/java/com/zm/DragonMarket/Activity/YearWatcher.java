/*
 * Caps the year field on the personal-info screen at 2015: any change to a nonempty value above it
 * resets the text to "2015".
 */
package com.zm.DragonMarket.Activity;

import android.text.Editable;
import android.text.TextWatcher;

class YearWatcher implements TextWatcher {
	final UpdatePersonalInfoActivity updatePersonalInfoActivity;

	YearWatcher(UpdatePersonalInfoActivity activity) {
		this.updatePersonalInfoActivity = activity;
	}

	public void afterTextChanged(Editable s) {
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (s != null && s.length() > 0) {
			int year = Integer.parseInt(s.toString());
			if (year > 2015) {
				// Typing 2016 lands here and becomes 2015; the change this fires passes the check,
				// so it goes no further.
				updatePersonalInfoActivity.yearInput.setText("2015");
			}
		}
	}
}
