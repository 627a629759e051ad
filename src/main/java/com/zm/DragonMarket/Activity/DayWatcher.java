/*
 * Caps the day field on the personal-info screen: whenever its text changes to a nonempty number
 * above 31, the text is reset to "31".
 */
package com.zm.DragonMarket.Activity;

import android.text.Editable;
import android.text.TextWatcher;

class DayWatcher implements TextWatcher {
	final UpdatePersonalInfoActivity updatePersonalInfoActivity;

	DayWatcher(UpdatePersonalInfoActivity activity) {
		this.updatePersonalInfoActivity = activity;
	}

	public void afterTextChanged(Editable s) {
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (s != null && s.length() > 0) {
			int day = Integer.parseInt(s.toString());
			if (day > 31) {
				// Setting the text fires onTextChanged again, and 31 passes the check, so it goes
				// no further.
				updatePersonalInfoActivity.dayInput.setText("31");
			}
		}
	}
}
