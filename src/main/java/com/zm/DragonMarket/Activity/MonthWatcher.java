/*
 * Caps the month field on the personal-info screen at 12: whenever its text changes to a nonempty
 * number above 12, the text is replaced with "12".
 */
package com.zm.DragonMarket.Activity;

import android.text.Editable;
import android.text.TextWatcher;

class MonthWatcher implements TextWatcher {
	final UpdatePersonalInfoActivity updatePersonalInfoActivity;

	MonthWatcher(UpdatePersonalInfoActivity activity) {
		this.updatePersonalInfoActivity = activity;
	}

	public void afterTextChanged(Editable s) {
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (s != null && s.length() > 0) {
			int month = Integer.parseInt(s.toString());
			if (month > 12) {
				// Typing 13 lands here; the replacement fires this watcher again, and 12 passes
				// the check, so it goes no further.
				updatePersonalInfoActivity.monthInput.setText("12");
			}
		}
	}
}
