/*
 * Runs the verify-code button countdown on the forget-password screen. Each message recomputes the
 * seconds left from the activity's last send time, disables the button and shows the count, then
 * reschedules itself. Once the time is up, the button is enabled again.
 */
package com.zm.DragonMarket.Activity;

import android.os.Handler;
import android.os.Message;

import com.zm.DragonMarket.R;
import com.zm.DragonMarket.util.AppConfig;

class CountdownCallback implements Handler.Callback {
	final ForgetPasswordActivity forgetPasswordActivity;

	CountdownCallback(ForgetPasswordActivity activity) {
		this.forgetPasswordActivity = activity;
	}

	@Override
	public boolean handleMessage(Message paramMessage) {
		// Elapsed milliseconds are divided by 1000 before subtracting, so partial seconds are
		// dropped; for example, 14,900 ms elapsed counts as 14.
		int sec = (int) (AppConfig.SMS_VERIFY_CODE_COOL_DELTA - (System.currentTimeMillis() - forgetPasswordActivity.lastCodeSentTime) / 1000L);
		if (sec > 0) {
			forgetPasswordActivity.buttonGetVerifyCode.setEnabled(false);
			forgetPasswordActivity.buttonGetVerifyCode
					.setText(new StringBuilder().append(sec)
							.append(forgetPasswordActivity.getString(R.string.after_request_verify_code)).toString());
			// The delayed message re-enters this method, so the label updates about once a second
			// until sec drops to 0 or below.
			forgetPasswordActivity.countdownHandler.sendEmptyMessageDelayed(0, 1000);
		} else {
			forgetPasswordActivity.buttonGetVerifyCode.setEnabled(true);
			forgetPasswordActivity.buttonGetVerifyCode.setText(R.string.get_verify_code);
		}
		// Returning false lets the Handler's own handleMessage run as well.
		return false;
	}
}
